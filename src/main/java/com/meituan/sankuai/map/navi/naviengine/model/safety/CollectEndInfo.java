/*
 * Holds what is known when collection of one element ends: its collect type, element type, trigger
 * reasons, id, the road or cross event details, whether it is the element that stops collection,
 * its end result type and an extra string. Every value is fixed by the constructor and only read
 * back through getters.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

@Keep
public class CollectEndInfo {
    //采集type
    int type;
    //元素类型
    int elementType;
    //采集触发原因
    int[] reasons;
    //元素id
    int id;
    //在路上的采集事件信息
    EventOnRoad eventRoadInfo;
    //在路口的采集事件信息
    EventOnCross eventCrossInfo;
    //是否是终止采集的元素
    boolean isInterruptEnd;
    //元素的采集结束类型
    int  resultType;
    //其他信息拼接
    String extra;

    /**
     * Stores each argument as given with no checks, so null road info, cross info or reasons pass
     * through unchanged.
     */
    public CollectEndInfo(int type, int elementType, int[] reasons, int id, EventOnRoad eventRoadInfo, EventOnCross eventCrossInfo, boolean isInterruptEnd, int resultType, String extra) {
        this.type = type;
        this.elementType = elementType;
        this.reasons = reasons;
        this.id = id;
        this.eventRoadInfo = eventRoadInfo;
        this.eventCrossInfo = eventCrossInfo;
        this.isInterruptEnd = isInterruptEnd;
        this.resultType = resultType;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public int getElementType() {
        return elementType;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its items changes this object.
     */
    public int[] getReasons() {
        return reasons;
    }

    public int getId() {
        return id;
    }

    public EventOnRoad getEventRoadInfo() {
        return eventRoadInfo;
    }

    public EventOnCross getEventCrossInfo() {
        return eventCrossInfo;
    }

    public boolean isInterruptEnd() {
        return isInterruptEnd;
    }

    public int getResultType() {
        return resultType;
    }

    public String getExtra() {
        return extra;
    }
}
