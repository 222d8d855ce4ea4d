/*
 * One traffic section along a route: its length, pass time and congestion level, plus a distance
 * to the end that is filled in after construction.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

/**
 * 路况信息
 */
@Keep
public class TrafficInfo {

    /**
     * The constructor leaves distanceToEnd at 0 until setDistanceToEnd or a direct write to the
     * public field sets it.
     */
    public TrafficInfo(double distance, int passTime, NaviRoadConditionType status) {
        this.distance = distance;
        this.passTime = passTime;
        this.status = status;
    }

    public double distanceToEnd;
    // 路况路段的长度
    public double distance;
    // 路况路段的通过时间
    public int passTime;
    // 路况路段的路况信息状态
    public NaviRoadConditionType status;

    public double getDistanceToEnd() {
        return distanceToEnd;
    }

    public void setDistanceToEnd(double distanceToEnd) {
        this.distanceToEnd = distanceToEnd;
    }
}
