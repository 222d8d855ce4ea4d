/*
 * Copies one waypoint's progress figures out of the navigation engine's waypoint model into a
 * plain, mutable object. Values are read once at construction, so later engine changes show up
 * only through a new instance or the setters.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class WayPointInfo {
    private int wayPointIndex; // 途经点索引值
    private int remainTime; // 到达途经点剩余时间
    private int remainDistance; // 到达途经点剩余距离
    private int remainTrafficLightNum; // 到达途经点剩余红绿灯数量

    /**
     * Maps each engine getter named "left" onto the matching "remain" field. The argument must be
     * non-null because every field is read from it.
     */
    public WayPointInfo(@NonNull com.meituan.sankuai.map.navi.naviengine.model.WayPointInfo waypointInfo) {
        wayPointIndex = waypointInfo.getWayPointIndex();
        remainTime = waypointInfo.getLeftTime();
        remainDistance = waypointInfo.getLeftDistance();
        remainTrafficLightNum = waypointInfo.getLeftTrafficLightNum();
    }

    public int getRemainDistance() {
        return remainDistance;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public int getRemainTrafficLightNum() {
        return remainTrafficLightNum;
    }

    public int getWayPointIndex() {
        return wayPointIndex;
    }

    public void setRemainDistance(int remainDistance) {
        this.remainDistance = remainDistance;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public void setRemainTrafficLightNum(int remainTrafficLightNum) {
        this.remainTrafficLightNum = remainTrafficLightNum;
    }

    public void setWayPointIndex(int wayPointIndex) {
        this.wayPointIndex = wayPointIndex;
    }
}
