/*
 * Plain holder for a route's start, end, way points, distance and route mode, plus an index into a
 * set of paths, read and written through getters and setters.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import java.util.List;

/**
 * 路线信息类
 */

public class NaviPathInfo {

    // 路线下标，-1 表示无效下标
    private int pathIndex = -1;
    private NaviRouteNode startPoint;
    private NaviRouteNode endPoint;
    private List<NaviRouteNode> wayPoints;
    private int distance;
    private NaviRouteMode routeMode;

    /**
     * Leaves every field null or zero except pathIndex, which starts at -1.
     */
    public NaviPathInfo() {

    }

    /**
     * Takes no index, so pathIndex stays -1 until setPathIndex is called.
     */
    public NaviPathInfo(NaviRouteNode startPoint, NaviRouteNode endPoint, List<NaviRouteNode> wayPoints, int distance, NaviRouteMode routeMode) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.wayPoints = wayPoints;
        this.distance = distance;
        this.routeMode = routeMode;
    }

    public int getPathIndex() {
        // Callers need to check for -1 before using the value as an array index.
        return this.pathIndex;
    }

    public NaviRouteNode getEndPoint() {
        return endPoint;
    }

    public NaviRouteMode getRouteMode() {
        return routeMode;
    }

    public NaviRouteNode getStartPoint() {
        return startPoint;
    }

    public int getDistance() {
        return distance;
    }

    public List<NaviRouteNode> getWayPoints() {
        return wayPoints;
    }


    public void setPathIndex(int pathIndex) {
        this.pathIndex = pathIndex;
    }

    public void setEndPoint(NaviRouteNode endPoint) {
        this.endPoint = endPoint;
    }

    public void setRouteMode(NaviRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public void setStartPoint(NaviRouteNode startPoint) {
        this.startPoint = startPoint;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setWayPoints(List<NaviRouteNode> wayPoints) {
        this.wayPoints = wayPoints;
    }
}
