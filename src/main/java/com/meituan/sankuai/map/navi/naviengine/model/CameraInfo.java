/*
 * Groups an array of SingleCameraInfo with a point index and a link index.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class CameraInfo {

    public CameraInfo() {
    }

    /**
     * The array is kept by reference. The no-argument constructor leaves it null and both indexes
     * at 0, so readers of getCameraInfos must handle null.
     */
    public CameraInfo(int pointIndex, int linkIndex, SingleCameraInfo[] cameraInfos) {
        this.pointIndex = pointIndex;
        this.linkIndex = linkIndex;
        this.cameraInfos = cameraInfos;
    }

    int pointIndex;
    int linkIndex;
    SingleCameraInfo[] cameraInfos=null;

    public SingleCameraInfo[] getCameraInfos() {
        return cameraInfos;
    }

    public int getLinkIndex() {
        return linkIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public void setCameraInfos(SingleCameraInfo[] cameraInfos) {
        this.cameraInfos = cameraInfos;
    }

    public void setLinkIndex(int linkIndex) {
        this.linkIndex = linkIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }
}
