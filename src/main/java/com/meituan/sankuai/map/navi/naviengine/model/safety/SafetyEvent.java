/*
 * Records one safety event: event type, element type, a length, the point, speed and its accuracy
 * on the road network, the current time and the event's start and end times. Road or cross details
 * ride along in EventOnRoad and EventOnCross, with an extra string for anything else. Values are
 * set once in the constructor and only read through getters.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;

@Keep
public class SafetyEvent {
    //事件类型
    int type;
    //元素类型
    int elementType;
    /**
     * No unit is stated for length; it is stored as given.
     */
    int length;
    //点
    NaviLatLng point;
    //速度
    float speed;
    //在路网上的点的准确度
    double accuracy;
    //当前时间
    long timestamp;
    //事件开始时间
    long startTime;
    //事件结束时间
    long endTime;

    //在路上的事件信息
    EventOnRoad eventRoadInfo;
    //在路口的事件信息
    EventOnCross eventCrossInfo;
    //其他信息拼接
    String extra;

    /**
     * timestamp, startTime and endTime are all long, so passing them in the wrong order compiles
     * but swaps their meaning; no check ties startTime to be at or before endTime.
     */
    public SafetyEvent(int type, int elementType, int length, NaviLatLng point, float speed, double accuracy, long timestamp, long startTime, long endTime, EventOnRoad eventRoadInfo, EventOnCross eventCrossInfo, String extra) {
        this.type = type;
        this.elementType = elementType;
        this.length = length;
        this.point = point;
        this.speed = speed;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventRoadInfo = eventRoadInfo;
        this.eventCrossInfo = eventCrossInfo;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public int getElementType() {
        return elementType;
    }

    public int getLength() {
        return length;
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

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public EventOnRoad getEventRoadInfo() {
        return eventRoadInfo;
    }

    public EventOnCross getEventCrossInfo() {
        return eventCrossInfo;
    }

    public String getExtra() {
        return extra;
    }
}
