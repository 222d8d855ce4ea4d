/*
 * Holds one int status for driver route data behind a getter and setter, and stores any int
 * without a range check.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

/**
 * 司机路径数据
 */
@Keep
public class DriverRouteInfo {
    //is_route_extend 整条路径是否 是延长线，0：不是延长线，1：是
    private int mRouteExtendStatus;

    public int getRouteExtendStatus() {
        return mRouteExtendStatus;
    }

    public void setRouteExtendStatus(int mRouteExtendStatus) {
        this.mRouteExtendStatus = mRouteExtendStatus;
    }
}
