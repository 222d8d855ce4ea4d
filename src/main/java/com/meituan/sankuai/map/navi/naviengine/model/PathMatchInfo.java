/*
 * Result of matching a position against a route: a route id, coordinate and link indexes, a
 * bearing, a match type code and the matched point. Only the point has a setter, so every other
 * value is fixed once the object is constructed.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class PathMatchInfo {
    private String routeId;
    private int coordIndex;
    private int linkIndex;
    private float bearing;
    private int matchType;

    NaviLatLng point;

    /**
     * These defaults mark an unmatched result: an empty route id and -1 for both indexes, the
     * bearing and the type. A fresh NaviLatLng is created so that getNaviLatLng returns a non-null
     * point until it is replaced.
     */
    public PathMatchInfo() {
        routeId = "";
        coordIndex = -1;
        linkIndex = -1;
        bearing = -1.0f;
        matchType = -1;
        point = new NaviLatLng();
    }

    public PathMatchInfo(String routeId, int coordIndex, int linkIndex, float bearing, int matchType, NaviLatLng point) {
        this.routeId = routeId;
        this.coordIndex = coordIndex;
        this.linkIndex = linkIndex;
        this.bearing = bearing;
        this.matchType = matchType;
        this.point = point;
    }

    public float getBearing() {
        return bearing;
    }

    public int getCoordIndex() {
        return coordIndex;
    }

    public int getLinkIndex() {
        return linkIndex;
    }

    public int getMatchType() {
        return matchType;
    }

    public NaviLatLng getNaviLatLng() {
        return point;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setNaviLatLng(NaviLatLng point) {
        this.point = point;
    }
}
