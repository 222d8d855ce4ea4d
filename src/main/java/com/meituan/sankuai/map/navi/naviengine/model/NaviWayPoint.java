/*
 * Mutable record of one way point on a route: its link and point indexes, its position among the
 * way points, its NaviPoint, and the time and distance left to reach it. The no-argument
 * constructor leaves every int at 0 and naviPoint null. naviPoint has no setter, so only the
 * six-argument constructor can supply it.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviWayPoint {
    int linkIndex;
    int pointIndex;
    int wayPointIndex;
    int timeToWayPoint;
    int distanceToWayPoint;
    NaviPoint naviPoint;

    public NaviWayPoint() {

    }

    /**
     * The parameter order differs from the field order: pointIndex comes before linkIndex.
     * Swapping these two int arguments still compiles but mixes up the indexes.
     */
    public NaviWayPoint(int pointIndex, int linkIndex, int wayPointIndex, NaviPoint naviPoint, int timeToWayPoint, int distanceToWayPoint) {
        this.pointIndex = pointIndex;
        this.linkIndex = linkIndex;
        this.wayPointIndex = wayPointIndex;
        this.naviPoint = naviPoint;
        this.timeToWayPoint = timeToWayPoint;
        this.distanceToWayPoint = distanceToWayPoint;
    }

    public int getDistanceToWayPoint() {
        return distanceToWayPoint;
    }

    public int getLinkIndex() {
        return linkIndex;
    }

    public NaviPoint getNaviPoint() {
        return naviPoint;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public int getTimeToWayPoint() {
        return timeToWayPoint;
    }

    public int getWayPointIndex() {
        return wayPointIndex;
    }

    public void setDistanceToWayPoint(int distanceToWayPoint) {
        this.distanceToWayPoint = distanceToWayPoint;
    }

    public void setLinkIndex(int linkIndex) {
        this.linkIndex = linkIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public void setTimeToWayPoint(int timeToWayPoint) {
        this.timeToWayPoint = timeToWayPoint;
    }

    public void setWayPointIndex(int wayPointIndex) {
        this.wayPointIndex = wayPointIndex;
    }
}
