/*
 * Ties an int index to an array of TrafficInfo. The class has no setters, so the values change
 * after construction only through package access.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class LinkTrafficInfo {
    int linkIndex;
    TrafficInfo[] trafficInfos;

    /**
     * Leaves trafficInfos null and linkIndex 0, so getTrafficInfos returns null here.
     */
    public LinkTrafficInfo(){

    }

    public LinkTrafficInfo(int linkIndex, TrafficInfo[] trafficInfos){
        this.linkIndex = linkIndex;
        this.trafficInfos = trafficInfos;
    }

    public int getLinkIndex() {
        return linkIndex;
    }

    /**
     * Returns the stored array itself, so element changes a caller makes show up in this object.
     */
    public TrafficInfo[] getTrafficInfos() {
        return trafficInfos;
    }
}
