/*
 * Holds the request fields shared by the navigation models (start and end points, a route mode and
 * a bike type), all mutable through plain setters.
 */
package com.sankuai.saas.foundation.navi.models;

import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

public class BaseModel {
    protected NaviPoint startPoint;
    protected NaviPoint endPoint;
    /**
     * Defaults to riding; setRouteMode ignores null, so this default is kept when a null mode is
     * passed.
     */
    protected NaviRouteMode routeMode = NaviRouteMode.Riding;
    /**
     * Stored and returned unchecked; 1 is the value when no setter is called.
     */
    protected int bikeType = 1;

    public void setBikeType(int bikeType) {
        this.bikeType = bikeType;
    }

    public void setEndPoint(NaviPoint endPoint) {
        this.endPoint = endPoint;
    }

    public void setRouteMode(NaviRouteMode routeMode) {
        if (routeMode != null) {
            this.routeMode = routeMode;
        }
    }

    public void setStartPoint(NaviPoint startPoint) {
        this.startPoint = startPoint;
    }

    public int getBikeType() {
        return bikeType;
    }

    public NaviPoint getEndPoint() {
        return endPoint;
    }

    public NaviRouteMode getRouteMode() {
        return routeMode;
    }

    public NaviPoint getStartPoint() {
        return startPoint;
    }
}
