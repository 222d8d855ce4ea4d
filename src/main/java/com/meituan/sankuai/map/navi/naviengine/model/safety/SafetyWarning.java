/*
 * Records one safety warning: event type, element type, the point, speed and its accuracy on the
 * road network, the current time and a distance. Road or cross details come as WarningOnRoad and
 * WarningOnCross, with an extra string for anything else. Unlike SafetyEvent it has no length or
 * start and end times, and its values are only read through getters after construction.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;

@Keep
public class SafetyWarning {
    //事件类型
    int type;
    //元素类型
    int elementType;
    //记录点
    NaviLatLng point;
    //速度
    float speed;
    //在路网上的点的准确度
    double accuracy;
    //当前时间
    long timestamp;
    /**
     * No unit is stated for distance; it is stored as given.
     */
    double distance;

    //在路上的预警信息
    WarningOnRoad warningRoadInfo;
    //在路口的预警信息
    WarningOnCross warningCrossInfo;
    //其他信息拼接
    String extra;

    /**
     * Nothing is checked, so the point and either road or cross info may be null as passed; speed
     * is a float while accuracy and distance are doubles.
     */
    public SafetyWarning(int type, int elementType, NaviLatLng point, float speed, double accuracy, long timestamp, double distance, WarningOnRoad warningRoadInfo, WarningOnCross warningCrossInfo, String extra) {
        this.type = type;
        this.elementType = elementType;
        this.point = point;
        this.speed = speed;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.distance = distance;
        this.warningRoadInfo = warningRoadInfo;
        this.warningCrossInfo = warningCrossInfo;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public int getElementType() {
        return elementType;
    }

    public NaviLatLng getPoint() {
        return point;
    }

    public float getSpeed() {
        return speed;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getDistance() {
        return distance;
    }

    public WarningOnRoad getWarningRoadInfo() {
        return warningRoadInfo;
    }

    public WarningOnCross getWarningCrossInfo() {
        return warningCrossInfo;
    }

    public String getExtra() {
        return extra;
    }
}
