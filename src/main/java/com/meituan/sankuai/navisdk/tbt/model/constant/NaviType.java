/*
 * Navigation kinds as integer codes: -1 for none, 1 to 4 for GPS, emulator, cruise and scout, and
 * 99 for TEST_NEVI.
 */
package com.meituan.sankuai.navisdk.tbt.model.constant;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 定义
 * 导航种类
 */
@Keep
public class NaviType {

    public static final int NONE = -1;
    public static final int GPS = 1;
    public static final int EMULATOR = 2;
    public static final int CRUISE = 3;
    public static final int SCOUT = 4; // 侦察兵
    public static final int TEST_NEVI = 99;


    /**
     * Lint-only check; 0 is not a listed value.
     */
    @IntDef({NONE, GPS, EMULATOR, CRUISE, SCOUT, TEST_NEVI})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviTypeDef {
    }
}
