/*
 * Single-method interface that maps a String name to a DynamicBundle; it can be written as a
 * lambda.
 */
package com.meituan.sankuai.map.navi.naviengine.dynamic;

public interface NaviDynamicObserver {
    DynamicBundle loadDynamicBundle(String name);
}
