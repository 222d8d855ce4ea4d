/*
 * Holds two integers, a distance and an icon code, behind getters and setters that do no checks on
 * either value.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class HoverWindowInfo {
    int distance2Turn;
    int iconType;

    /**
     * Left empty, so both fields stay 0 until set.
     */
    public HoverWindowInfo(){

    }

    public HoverWindowInfo(int distance2Turn, int iconType){
        this.distance2Turn = distance2Turn;
        this.iconType = iconType;
    }

    public int getDistance2Turn() {
        return distance2Turn;
    }

    public int getIconType() {
        return iconType;
    }

    public void setDistance2Turn(int distance2Turn) {
        this.distance2Turn = distance2Turn;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }
}
