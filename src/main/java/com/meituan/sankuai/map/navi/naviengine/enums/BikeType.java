/*
 * Holds int constants TYPE_0 = 0 and TYPE_1 = 1 with a source-only annotation; callers get the
 * values inlined.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BikeType {

    public static final int TYPE_0 = 0;

    public static final int TYPE_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface BikeTypeDef {

    }
}
