package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * 获取地图绘制的时间监听
 */
public interface OnDrawFrameCostListener {

    /**
     * 地图绘制时会被调用
     */
    void onDrawFrameCost(long cost);
}
