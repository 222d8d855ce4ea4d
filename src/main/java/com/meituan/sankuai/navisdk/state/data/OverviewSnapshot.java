/*
 * Mutable holder for overview display settings: an integer zoom level and tilt, plus visibility
 * flags for the route, traffic and the overview itself. Setters store values without range checks,
 * and unset fields read as 0 or false. All fields are protected, so subclasses may write them
 * directly.
 */
package com.meituan.sankuai.navisdk.state.data;

public class OverviewSnapshot {
    protected int zoomLevel;
    protected int tilt;
    protected boolean routeVisible;
    protected boolean trafficVisible;
    protected boolean visible;

    public OverviewSnapshot() {

    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getTilt() {
        return tilt;
    }

    public boolean getRouteVisible() {
        return routeVisible;
    }

    public boolean getTrafficVisible() {
        return trafficVisible;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setRouteVisible(boolean routeVisible) {
        this.routeVisible = routeVisible;
    }

    public void setTrafficVisible(boolean trafficVisible) {
        this.trafficVisible = trafficVisible;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
