/*
 * Single-method callback taking a LocationInfo, so it can be written as a lambda.
 */
package com.meituan.sankuai.map.navi.naviengine;

import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;

public interface PvaLocationObserver {
    void onLocationUpdate(LocationInfo locationInfo);
}
