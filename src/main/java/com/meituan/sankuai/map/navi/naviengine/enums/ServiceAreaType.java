/*
 * Final holder of int constants AREA_0 = 0 and AREA_1 = 1 with a source-only annotation; javac
 * inlines both values into callers.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ServiceAreaType {

    public static final int AREA_0 = 0;
    public static final int AREA_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ServiceAreaTypeDef {
    }
}
