package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * 地图的可视区域
 */
public interface IVisibleRegion {

    /**
     * 获取可视区域近端左侧顶点的经纬度
     */
    LatLng getNearLeft();
    /**
     * 获取可视区域近端右侧顶点的经纬度
     */
    LatLng getNearRight();
    /**
     * 获取可视区域远端左侧顶点的经纬度
     */
    LatLng getFarLeft();
    /**
     * 获取可视区域远端右侧顶点的经纬度
     */
    LatLng getFarRight();
    /**
     * 获取包含该可视区域的边界
     */
    LatLngBounds getLatLngBounds();
}
