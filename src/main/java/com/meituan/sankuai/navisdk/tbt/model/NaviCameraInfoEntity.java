/*
 * Pairs a camera speed limit with the list of CameraInfo entries it applies to. It starts at 0 and
 * null until set.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class NaviCameraInfoEntity {
    private int cameraLimitSpeed;
    private List<CameraInfo> cameraInfoList;

    public NaviCameraInfoEntity() {}

    public List<CameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    public int getCameraLimitSpeed() {
        return cameraLimitSpeed;
    }

    public void setCameraInfoList(List<CameraInfo> cameraInfoList) {
        this.cameraInfoList = cameraInfoList;
    }

    public void setCameraLimitSpeed(int cameraLimitSpeed) {
        this.cameraLimitSpeed = cameraLimitSpeed;
    }

}
