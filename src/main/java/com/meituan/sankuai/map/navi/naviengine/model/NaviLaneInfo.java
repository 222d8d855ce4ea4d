/*
 * Holds one lane-guidance record: an ID, left and right roadway ints, and an array of
 * NaviSingleLaneInfo entries. It is built either whole by the four-argument constructor, or empty
 * and then filled through setters.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviLaneInfo {
    int laneID;
    int leftRoadWay;
    int rightRoadWay;
    NaviSingleLaneInfo[] naviSingleLaneInfos;

    /**
     * Leaves the three ints at 0 and the lane array null.
     */
    public NaviLaneInfo(){

    }
    public NaviLaneInfo(int laneID, int leftRoadWay, int rightRoadWay,
                  NaviSingleLaneInfo[] naviSingleLaneInfos) {
        this.laneID = laneID;
        this.leftRoadWay = leftRoadWay;
        this.rightRoadWay = rightRoadWay;
        this.naviSingleLaneInfos = naviSingleLaneInfos;
    }

    public int getLaneID() {
        return laneID;
    }

    public int getLeftRoadWay() {
        return leftRoadWay;
    }

    /**
     * Returns the stored array itself, which may be null. Edits to it change this object.
     */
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
}
