/*
 * Traffic record at one route coordinate index: the point, a distance as a double, a pass time and
 * a status code. Distance, pass time and status have setters, but the index and point can only
 * come from the full constructor. The empty constructor leaves the point null and the numbers at
 * zero.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class TrafficInfo {
    int coordIndex;
    NaviLatLng point;
    double distance;
    int passTime;
    int status;

    public TrafficInfo(int coordIndex, NaviLatLng point, double distance, int passTime, int status) {
        this.coordIndex = coordIndex;
        this.point = point;
        this.distance = distance;
        this.passTime = passTime;
        this.status = status;
    }

    public TrafficInfo() {
    }

    public int getCoordIndex() {
        return coordIndex;
    }

    public double getDistance() {
        return distance;
    }

    public int getPassTime() {
        return passTime;
    }

    public NaviLatLng getPoint() {
        return point;
    }

    public int getStatus() {
        return status;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setPassTime(int passTime) {
        this.passTime = passTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
