/*
 * Collects a route's coordinates, its start and end points and four totals: distance, duration,
 * average speed and maximum speed. Each value is set on its own. avgSpeed is not derived from
 * distance and duration, so whoever fills the object must keep them consistent.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviStatisticsInfo {
    NaviLatLng[] route;
    NaviPoint start;
    NaviPoint end;
    int distance;
    int duration;
    float avgSpeed;
    float maxSpeed;

    /**
     * Leaves references null and numbers at 0.
     */
    public NaviStatisticsInfo() {
    }

    /**
     * Stores the route array by reference, so later changes to that array show through getRoute.
     */
    public NaviStatisticsInfo(NaviLatLng[] route, NaviPoint start, NaviPoint end, int distance, int duration, float avgSpeed, float maxSpeed) {
        this.route = route;
        this.start = start;
        this.end = end;
        this.distance = distance;
        this.duration = duration;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public NaviPoint getEnd() {
        return end;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public NaviLatLng[] getRoute() {
        return route;
    }

    public NaviPoint getStart() {
        return start;
    }

    /**
     * No check ties this to maxSpeed, so an average above the maximum is accepted.
     */
    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnd(NaviPoint end) {
        this.end = end;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setRoute(NaviLatLng[] route) {
        this.route = route;
    }

    public void setStart(NaviPoint start) {
        this.start = start;
    }
}
