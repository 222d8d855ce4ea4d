/*
 * Mutable holder of a zoom range from minZoom to maxZoom tied to a point, a coordinate index, a
 * route id and an integer type. It has no logic beyond getters and setters.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class AutoMapZoom {
    public AutoMapZoom() {

    }
    /**
     * Stores all six values as given, without checking that minZoom is at most maxZoom. The point
     * can only be set here because it has no setter; the no-argument form leaves it null.
     */
    public AutoMapZoom(int type, int coordIndex, NaviLatLng point, float minZoom, float maxZoom, String routeId) {
        this.type = type;
        this.coordIndex = coordIndex;
        this.point = point;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.routeId = routeId;
    }

    int type;
    int coordIndex;
    NaviLatLng point;
    float minZoom;
    float maxZoom;
    String routeId;

    public int getCoordIndex() {
        return coordIndex;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public NaviLatLng getPoint() {
        return point;
    }

    public String getRouteId() {
        return routeId;
    }

    public int getType() {
        return type;
    }

    public void setCoordIndex(int coordIndex) {
        this.coordIndex = coordIndex;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
