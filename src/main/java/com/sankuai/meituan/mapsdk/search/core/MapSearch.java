/*
 * Exposes the search environment, a volatile static that starts as PRODUCTION. The private
 * constructor stops instantiation.
 */
package com.sankuai.meituan.mapsdk.search.core;

/** The search SDK's settings. */
public final class MapSearch {
    private static volatile MapSearchEnv mapSearchEnv = MapSearchEnv.PRODUCTION;

    private MapSearch() {
    }

    public static MapSearchEnv getMapSearchEnv() {
        return mapSearchEnv;
    }
}
