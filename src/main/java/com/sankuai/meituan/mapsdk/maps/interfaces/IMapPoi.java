package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * 地图POI，适应层返回类
 */
public interface IMapPoi {
    /**
     * 获取POI名称
     *
     * @return POI名称
     */
    String getName();

    /**
     * 获取POI位置
     *
     * @return POI经纬度
     */
    LatLng getPosition();

}
