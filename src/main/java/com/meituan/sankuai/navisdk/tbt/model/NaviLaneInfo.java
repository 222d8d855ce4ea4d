/*
 * Describes one lane group: its id, the leftmost and rightmost valid lane numbers, and one entry
 * per lane line. It can be built whole or filled through setters.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

import java.util.Arrays;

@Keep
public class NaviLaneInfo {
    private int laneID; // 车道ID；递增
    private int leftRoadWay; // 车道最左侧有效车道序号

    private int rightRoadWay; // 车道线最右侧有效车道序号

    /**
     * Package-private, unlike the other fields, so same-package classes can read and replace the
     * array directly.
     */
    NaviSingleLaneInfo[] naviSingleLaneInfos; // 每根车道线信息

    public NaviLaneInfo(int laneID, int leftRoadWay, int rightRoadWay, NaviSingleLaneInfo[] naviSingleLaneInfos) {
        this.laneID = laneID;
        this.leftRoadWay = leftRoadWay;
        this.rightRoadWay = rightRoadWay;
        this.naviSingleLaneInfos = naviSingleLaneInfos;
    }

    /**
     * Leaves the ints at 0 and the lane array null.
     */
    public NaviLaneInfo() {
    }

    public int getLaneID() {
        return laneID;
    }

    public int getLeftRoadWay() {
        return leftRoadWay;
    }

    public NaviSingleLaneInfo[] getNaviSingleLaneInfos() {
        return naviSingleLaneInfos;
    }

    public int getRightRoadWay() {
        return rightRoadWay;
    }

    public void setLaneID(int laneID) {
        this.laneID = laneID;
    }

    public void setLeftRoadWay(int leftRoadWay) {
        this.leftRoadWay = leftRoadWay;
    }

    public void setNaviSingleLaneInfos(NaviSingleLaneInfo[] naviSingleLaneInfos) {
        this.naviSingleLaneInfos = naviSingleLaneInfos;
    }

    public void setRightRoadWay(int rightRoadWay) {
        this.rightRoadWay = rightRoadWay;
    }

    /**
     * Arrays.toString prints null for a missing array and otherwise each element's own toString.
     * For example: NaviLaneInfo{laneID=3, leftRoadWay=0, rightRoadWay=2,
     * naviSingleLaneInfos=null}.
     */
    @Override
    public String toString() {
        return "NaviLaneInfo{" +
                "laneID=" + laneID +
                ", leftRoadWay=" + leftRoadWay +
                ", rightRoadWay=" + rightRoadWay +
                ", naviSingleLaneInfos=" + Arrays.toString(naviSingleLaneInfos) +
                '}';
    }
}
