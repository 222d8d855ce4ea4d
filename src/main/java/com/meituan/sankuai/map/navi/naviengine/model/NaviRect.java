/*
 * Holds a bounding rectangle as two coordinate corners, a minimum and a maximum.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviRect {
    @Keep
    NaviLatLng minLatLng;
    @Keep
    NaviLatLng maxLatLng;

    /**
     * Leaves both corners null until the setters are called.
     */
    public NaviRect() {

    }

    /**
     * Stores both corners as given; nothing checks that minLatLng lies below maxLatLng.
     */
    public NaviRect(NaviLatLng minLatLng, NaviLatLng maxLatLng) {
        this.minLatLng = minLatLng;
        this.maxLatLng = maxLatLng;
    }


    public NaviLatLng getMaxLatLng() {
        return maxLatLng;
    }

    public NaviLatLng getMinLatLng() {
        return minLatLng;
    }

    public void setMaxLatLng(NaviLatLng maxLatLng) {
        this.maxLatLng = maxLatLng;
    }

    public void setMinLatLng(NaviLatLng minLatLng) {
        this.minLatLng = minLatLng;
    }
}
