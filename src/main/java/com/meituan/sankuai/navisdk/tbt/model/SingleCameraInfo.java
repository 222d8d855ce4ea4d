/*
 * One road camera: its type, speed limit, position, two distance thresholds, priority and
 * visibility. The class adds a copy method and a check for which types call for a speed warning.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

@Keep
public class SingleCameraInfo {
    public int cameraType;
    public int speedLimit;
    public double lng;
    public double lat;
    public int frontDistBlowUp;
    public int frontDistShowRed;
    public int priorityType;
    public boolean isShow;

    public SingleCameraInfo(int cameraType,
                            int speedLimit,
                            double lng,
                            double lat,
                            int frontDistBlowUp,
                            int frontDistShowRed,
                            int priorityType,
                            boolean isShow) {
        this.cameraType = cameraType;
        this.speedLimit = speedLimit;
        this.lng = lng;
        this.lat = lat;
        this.frontDistBlowUp = frontDistBlowUp;
        this.frontDistShowRed = frontDistShowRed;
        this.priorityType = priorityType;
        this.isShow = isShow;
    }

    public SingleCameraInfo deepClone() {
        // Every field is a primitive, so the copy shares nothing with the source, and later
        // changes to either leave the other alone.
        return new SingleCameraInfo(cameraType, speedLimit, lng, lat, frontDistBlowUp, frontDistShowRed, priorityType, isShow);
    }

    /**
     * 判断是否需要超速提醒
     */
    public boolean isCameraTypeNeedWarningSpeed() {
        // Exactly three type codes return true; every other type, including the default 0, returns
        // false.
        if (cameraType == 2 || cameraType == 3 || cameraType == 0x30)
            return true;
        return false;
    }
}
