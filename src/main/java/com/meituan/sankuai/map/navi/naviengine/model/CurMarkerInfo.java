/*
 * Holds one marker index, which is -1 when built without an argument and otherwise whatever index
 * is passed or set.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class CurMarkerInfo {
    private int markerIndex;

    public CurMarkerInfo(){
        markerIndex = -1;
    }

    public CurMarkerInfo(int index){
        markerIndex = index;
    }

    public int getMarkerIndex() {
        return markerIndex;
    }

    public void setMarkerIndex(int markerIndex) {
        this.markerIndex = markerIndex;
    }
}
