/*
 * Holds int constants DRAW_0 = 0 and DRAW_1 = 1 with a source-only annotation; callers get the
 * values inlined.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PathDrawType {

    public static final int DRAW_0 = 0;

    public static final int DRAW_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PathDrawTypeDef {

    }
}
