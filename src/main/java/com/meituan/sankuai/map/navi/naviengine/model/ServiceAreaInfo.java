/*
 * Mutable record of a service area along the route: a type code, a name, the distance to it, its
 * coordinates and its point index.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class ServiceAreaInfo {

    int serverAreaType;
    String name;
    int distanceToService;
    NaviLatLng naviLatLng;
    int pointIndex;

    /**
     * The default constructor leaves name and naviLatLng null and the ints at 0. Every field has a
     * setter, so an instance can be filled in field by field afterwards.
     */
    public ServiceAreaInfo() {
    }

    public ServiceAreaInfo(int serverAreaType, String name, int distanceToService, NaviLatLng naviLatLng, int pointIndex) {
        this.serverAreaType = serverAreaType;
        this.name = name;
        this.distanceToService = distanceToService;
        this.naviLatLng = naviLatLng;
        this.pointIndex = pointIndex;
    }

    public int getDistanceToService() {
        return distanceToService;
    }

    public String getName() {
        return name;
    }

    public NaviLatLng getNaviLatLng() {
        return naviLatLng;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public int getServerAreaType() {
        return serverAreaType;
    }

    public void setDistanceToService(int distanceToService) {
        this.distanceToService = distanceToService;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNaviLatLng(NaviLatLng naviLatLng) {
        this.naviLatLng = naviLatLng;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public void setServerAreaType(int serverAreaType) {
        this.serverAreaType = serverAreaType;
    }
}
