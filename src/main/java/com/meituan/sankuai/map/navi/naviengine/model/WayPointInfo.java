/*
 * Read-only progress figures toward one way point, identified by its index: the remaining time,
 * the remaining distance and the number of traffic lights left. Values come only from the
 * constructor and there are no setters, so updated figures need a new instance.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class WayPointInfo {
    private int wayPointIndex;
    private int leftTime;
    private int leftDistance;
    private int leftTrafficLightNum;

    /**
     * WayPointInfo构造函数
     * @param wayPointIndex         途经点索引
     * @param leftTime              剩余时间
     * @param leftDistance          剩余距离
     * @param leftTrafficLightNum   剩余信号灯个数
     */
    public WayPointInfo(int wayPointIndex, int leftTime, int leftDistance, int leftTrafficLightNum) {

        this.wayPointIndex = wayPointIndex;
        this.leftTime = leftTime;
        this.leftDistance = leftDistance;
        this.leftTrafficLightNum = leftTrafficLightNum;
    }

    public int getLeftDistance() {
        return leftDistance;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public int getLeftTrafficLightNum() {
        return leftTrafficLightNum;
    }

    public int getWayPointIndex() {
        return wayPointIndex;
    }
}
