/*
 * Plain mutable record of one camera's attributes. ElectronicEyeGroupInfo's constructor fills it
 * from a SingleCameraInfo, and ElectronicEyeMarkerHelper reads it. cameraType picks the icon, and
 * speedLimit is drawn as text for speed-type cameras when it is above zero.
 * ElectronicEyeShowInfo.getMinPriority reads priorityType.
 */
package com.meituan.sankuai.navisdk_ui.map.electroniceye;

public class ElectronicEyeItemInfo {
    //电子眼类型
    private int cameraType;
    //前方递增距离
    private int frontDistBlowUp;
    //速度限制
    private int speedLimit;
    //优先级
    private int priorityType;
    //是否显示
    private boolean isShow;

    public int getCameraType() {
        return cameraType;
    }

    public int getFrontDistBlowUp() {
        return frontDistBlowUp;
    }

    /**
     * getMinPriority only considers values above zero; 0 or negative counts as no priority.
     */
    public int getPriorityType() {
        return priorityType;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setFrontDistBlowUp(int frontDistBlowUp) {
        this.frontDistBlowUp = frontDistBlowUp;
    }

    public void setPriorityType(int priorityType) {
        this.priorityType = priorityType;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }
}
