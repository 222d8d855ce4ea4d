/*
 * Describes one location by its POI id, coordinate, data version and name. An instance is either
 * built empty and filled through the setters, or built in one step through the four-argument
 * constructor. No value is checked on the way in, so any field may be null.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

@Keep
public class NaviAoiDoor {

    /**
     * 位置的POIID
     */
    private String mid;

    /**
     * 位置坐标
     */
    private NaviPoint coord;

    /**
     * 位置数据POI版本号
     */
    private String dataVersion;

    /**
     * 位置名称
     */
    private String name;

    /**
     * Leaves every field null, for values that arrive later through the setters.
     */
    public NaviAoiDoor() {
    }

    public NaviAoiDoor(String mid, NaviPoint coord, String dataVersion, String name) {
        this.mid = mid;
        this.coord = coord;
        this.dataVersion = dataVersion;
        this.name = name;
    }

    public NaviPoint getCoord() {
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

    public void setCoord(NaviPoint coord) {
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
