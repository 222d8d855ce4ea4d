/*
 * Holds int constants LOC_0 = 0 and LOC_1 = 1 with a source-only annotation; callers get the
 * values inlined.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LocType {

    public static final int LOC_0 = 0;

    public static final int LOC_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LocTypeDef {

    }
}
