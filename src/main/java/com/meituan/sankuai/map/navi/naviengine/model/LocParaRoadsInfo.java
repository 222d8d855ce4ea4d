/*
 * Carries two integer flags that can be set only through a constructor, since both fields are
 * private and there are no setters.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class LocParaRoadsInfo {
    private int paraRoadFlag;
    private int elevatedRoadFlag;

    /**
     * Explicitly zeroes both flags, the same values Java would give by default.
     */
    public LocParaRoadsInfo(){
        paraRoadFlag = 0;
        elevatedRoadFlag = 0;
    }

    public LocParaRoadsInfo(int paraRoadFlag, int elevatedRoadFlag){
        this.paraRoadFlag = paraRoadFlag;
        this.elevatedRoadFlag = elevatedRoadFlag;
    }

    public int getElevatedRoadFlag() {
        return elevatedRoadFlag;
    }

    public int getParaRoadFlag() {
        return paraRoadFlag;
    }
}
