/*
 * Holds int constants -1, 0 and 1 with a source-only annotation; as compile-time constants they
 * are copied into callers, so a changed value needs those recompiled.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WaypointRemovedStrategy {

    public static final int STRATEGY_NEGATIVE_ONE = -1;

    public static final int STRATEGY_0 = 0;

    public static final int STRATEGY_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface WaypointRemovedStrategyDef {

    }
}
