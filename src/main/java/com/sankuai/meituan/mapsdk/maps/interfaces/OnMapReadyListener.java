package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.MTMap;

/**
 * 判断地图是否可用
 */

public interface OnMapReadyListener {
    /**
     * 当地图可用时回调
     *
     * @param mapSdkMap 地图类
     */
    void onMapReady(MTMap mapSdkMap);
}
