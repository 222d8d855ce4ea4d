/*
 * Finds a route index from a string key through findRouteIndex.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

public interface IDriverRouteManager {
    int findRouteIndex(String str);
}
