/*
 * Holds what is known when collection of one element starts: collect type, element type, trigger
 * reasons, id, whether end data exists, road or cross event details and an extra string. Values
 * are set once in the constructor and read through getters.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

@Keep
public class CollectStartInfo {
    //采集开始type
    int type;
    //元素类型
    int elementType;
    //采集触发原因
    int[] reasons;
    //元素id
    int id;
    //是否有采集结束的数据
    boolean hasEndInfo;
    //在路上的采集事件信息
    EventOnRoad eventRoadInfo;
    //在路口的采集事件信息
    EventOnCross eventCrossInfo;
    //其他信息拼接
    String extra;

    /**
     * Nothing is checked; reasons is kept by reference and either event info may be null as
     * passed.
     */
    public CollectStartInfo(int type, int elementType, int[] reasons, int id, boolean hasEndInfo, EventOnRoad eventRoadInfo, EventOnCross eventCrossInfo, String extra) {
        this.type = type;
        this.elementType = elementType;
        this.reasons = reasons;
        this.id = id;
        this.hasEndInfo = hasEndInfo;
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

    public int[] getReasons() {
        return reasons;
    }

    public int getId() {
        return id;
    }

    /**
     * Only reports the flag given to the constructor; nothing here links this object to a
     * CollectEndInfo.
     */
    public boolean isHasEndInfo() {
        return hasEndInfo;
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
