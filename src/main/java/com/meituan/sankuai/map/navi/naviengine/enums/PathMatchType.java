/*
 * Holds int constants -1, 0 and 1 with a source-only annotation; as compile-time constants they
 * are copied into callers when those are compiled.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PathMatchType {

    public static final int MATCH_NEGATIVE_ONE = -1;

    public static final int MATCH_0 = 0;

    public static final int MATCH_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PathMatchTypeDef {

    }
}
