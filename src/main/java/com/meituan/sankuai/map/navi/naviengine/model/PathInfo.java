/*
 * Mutable holder describing a route: start and end NaviPoints, an array of intermediate
 * NaviPoints, and two integer codes for strategy and engine mode. Neither the constructor nor the
 * setters validate anything, so null points or a null array are accepted.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class PathInfo {
    @Keep
    NaviPoint startPoint;
    @Keep
    NaviPoint endPoint;
    @Keep
    NaviPoint[] wayPoints;
    @Keep
    int strategy;
    @Keep
    int engineMode;

    public PathInfo(NaviPoint startPoint, NaviPoint endPoint, NaviPoint[] wayPoints, int strategy, int engineMode) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        // The array is stored as given, and getWayPoints returns that same reference, so later
        // changes to its elements by the caller show up here, and the reverse is also true.
        this.wayPoints = wayPoints;
        this.strategy = strategy;
        this.engineMode = engineMode;
    }

    public NaviPoint getEndPoint() {
        return endPoint;
    }

    public int getEngineMode() {
        return engineMode;
    }

    public NaviPoint getStartPoint() {
        return startPoint;
    }

    public int getStrategy() {
        return strategy;
    }

    public NaviPoint[] getWayPoints() {
        return wayPoints;
    }

    public void setEndPoint(NaviPoint endPoint) {
        this.endPoint = endPoint;
    }

    public void setEngineMode(int engineMode) {
        this.engineMode = engineMode;
    }

    public void setStartPoint(NaviPoint startPoint) {
        this.startPoint = startPoint;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public void setWayPoints(NaviPoint[] wayPoints) {
        this.wayPoints = wayPoints;
    }
}
