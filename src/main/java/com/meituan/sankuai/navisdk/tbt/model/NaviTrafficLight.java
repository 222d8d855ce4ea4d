/*
 * Marks one traffic light by the index of its coordinate on the route; NaviPath keeps an array of
 * these.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

/**
 * 红绿灯信息
 * */
@Keep
public class NaviTrafficLight {

    private int mCoordIndex;

    /**
     * 获取红绿灯对应在路线上坐标的下标
     */
    public int getCoordIndex() {
        return mCoordIndex;
    }

    /**
     * 设置红绿灯对应在路线上坐标的下标
     */
    public void setCoordIndex(int coordIndex) {
        this.mCoordIndex = coordIndex;
    }
}
