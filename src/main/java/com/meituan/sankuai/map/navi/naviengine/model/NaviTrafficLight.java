/*
 * Holds a single int coordinate index.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviTrafficLight {
    private int coordIndex;

    /**
     * Leaves coordIndex at 0, which cannot be told apart from a real index of 0.
     */
    public NaviTrafficLight() {

    }

    public NaviTrafficLight(int coordIndex) {
        this.coordIndex = coordIndex;
    }

    public int getCoordIndex() {
        return coordIndex;
    }

    public void setCoordIndex(int coordIndex) {
        this.coordIndex = coordIndex;
    }
}
