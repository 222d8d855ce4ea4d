/*
 * Stores three strings and a NaviLatLng coordinate for one door entry. Each is settable, and the
 * getters return the stored references themselves.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviAoiDoor {
    String mid;
    NaviLatLng coord;
    String dataVersion;
    String name;

    /**
     * Every field starts null here, including coord, so getCoord can return null until setCoord or
     * the four-argument constructor supplies one.
     */
    public NaviAoiDoor(){

    }
    public NaviAoiDoor(String mid, NaviLatLng coord, String dataVersion, String name){
        this.mid = mid;
        this.coord = coord;
        this.dataVersion = dataVersion;
        this.name = name;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public String getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }

    public void setCoord(NaviLatLng coord) {
        this.coord = coord;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
