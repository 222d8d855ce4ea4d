/*
 * Mutable record of one camera on the route: a type code, a speed limit, its location, two
 * distance thresholds, a display priority and a visibility flag.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class SingleCameraInfo {
    int cameraType;
    int speedLimit;
    NaviLatLng naviLatLng;
    int frontDistBlowUp;
    int frontDistShowRed;
    /**
     * This field is exposed as getPriority and setPriority rather than under its own name. Code
     * looking for a getShowPriority accessor will not find one.
     */
    int showPriority;
    /**
     * isShow has the getter getIsShow but no setter, so only the seven-argument constructor can
     * set it to true. The default constructor leaves it false, along with 0 for the ints and a
     * null location.
     */
    boolean isShow;

    public SingleCameraInfo() {

    }

    public SingleCameraInfo(int cameraType, int speedLimit, NaviLatLng naviLatLng, int frontDistBlowUp, int frontDistShowRed, int showPriority, boolean isShow) {
        this.cameraType = cameraType;
        this.speedLimit = speedLimit;
        this.naviLatLng = naviLatLng;
        this.frontDistBlowUp = frontDistBlowUp;
        this.frontDistShowRed = frontDistShowRed;
        this.showPriority = showPriority;
        this.isShow = isShow;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getFrontDistBlowUp() {
        return frontDistBlowUp;
    }

    public int getFrontDistShowRed() {
        return frontDistShowRed;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public NaviLatLng getNaviLatLng() {
        return naviLatLng;
    }

    public int getPriority() {
        return showPriority;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setFrontDistBlowUp(int frontDistBlowUp) {
        this.frontDistBlowUp = frontDistBlowUp;
    }

    public void setFrontDistShowRed(int frontDistShowRed) {
        this.frontDistShowRed = frontDistShowRed;
    }

    public void setNaviLatLng(NaviLatLng naviLatLng) {
        this.naviLatLng = naviLatLng;
    }

    public void setPriority(int showPriority) {
        this.showPriority = showPriority;
    }

    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }
}
