/*
 * Holds int constants SWITCH_0 = 0 and SWITCH_1 = 1 with a source-only annotation; javac inlines
 * both values into callers.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RouteSwitchType {

    public static final int SWITCH_0 = 0;

    public static final int SWITCH_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RouteSwitchTypeDef {

    }
}
