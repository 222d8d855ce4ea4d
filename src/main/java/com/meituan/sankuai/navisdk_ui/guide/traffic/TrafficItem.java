/*
 * Holds one road-condition segment for the traffic bar: a fixed condition and offset plus a
 * distance that setDistance can change; toString leaves the offset out.
 */
package com.meituan.sankuai.navisdk_ui.guide.traffic;

import com.meituan.sankuai.navisdk.tbt.model.NaviRoadConditionType;

/**
 * 实时路况单个实体
 **/
public final class TrafficItem {

    private final NaviRoadConditionType condition;

    private double distance; // 距离

    /**
     * The bar delegate takes the first item's offset plus distance as the total length and skips
     * items whose offset reaches the remaining distance.
     */
    private double offset; // 偏移

    public TrafficItem(NaviRoadConditionType condition, double distance, double offset) {
        this.condition = condition;
        this.distance = distance;
        this.offset = offset;
    }

    public double getDistance() {
        return distance;
    }

    public double getOffset() {
        return offset;
    }

    public NaviRoadConditionType getCondition() {
        return condition;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return "TrafficItem{" +
                "traffic=" + condition +
                ", distance=" + distance +
                '}';
    }
}
