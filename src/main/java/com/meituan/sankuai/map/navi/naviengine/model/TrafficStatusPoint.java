/*
 * Mutable traffic status marker: a navigation point type code, a coordinate index on the route,
 * the point itself and a status code. Every field has a setter, so an instance made with the empty
 * constructor can be filled in later. Until then, point is null and the numbers are 0.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class TrafficStatusPoint {
    //导航点类型
    private int naviPointType;
    //坐标索引
    private int coordIndex;
    //导航点
    private NaviLatLng point;
    //当前状态
    private int status;

    public TrafficStatusPoint(int naviPointType, int coordIndex, NaviLatLng point, int status) {
        this.naviPointType = naviPointType;
        this.coordIndex = coordIndex;
        this.point = point;
        this.status = status;
    }

    public TrafficStatusPoint() {

    }

    public int getCoordIndex() {
        return coordIndex;
    }

    public int getNaviPointType() {
        return naviPointType;
    }

    public NaviLatLng getPoint() {
        return point;
    }

    public int getStatus() {
        return status;
    }

    public void setCoordIndex(int coordIndex) {
        this.coordIndex = coordIndex;
    }

    public void setNaviPointType(int naviPointType) {
        this.naviPointType = naviPointType;
    }

    public void setPoint(NaviLatLng point) {
        this.point = point;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
