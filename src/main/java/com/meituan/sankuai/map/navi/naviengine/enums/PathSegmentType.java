/*
 * Holds int constants SEGMENT_0 = 0 and SEGMENT_1 = 1 with a source-only annotation; javac inlines
 * both values into callers.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PathSegmentType {

    public static final int SEGMENT_0 = 0;

    public static final int SEGMENT_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PathSegmentTypeDef {

    }
}
