/*
 * Groups three NaviAdmin values, named for province, city and country, under one coordinate index,
 * with a getter and setter for each.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviDistrict {
    private int coordIndex;
    private NaviAdmin provAdmin;
    private NaviAdmin cityAdmin;
    private NaviAdmin countryAdmin;

    /**
     * The empty constructor leaves coordIndex at 0 and all three admins null. Each admin getter
     * can return null until set, and an unset coordIndex looks the same as a real index 0.
     */
    public NaviDistrict() {
    }

    public NaviDistrict(int coordIndex, NaviAdmin provAdmin, NaviAdmin cityAdmin, NaviAdmin countryAdmin) {
        this.coordIndex = coordIndex;
        this.provAdmin = provAdmin;
        this.cityAdmin = cityAdmin;
        this.countryAdmin = countryAdmin;
    }

    public NaviAdmin getCityAdmin() {
        return cityAdmin;
    }

    public int getCoordIndex() {
        return coordIndex;
    }

    public NaviAdmin getCountryAdmin() {
        return countryAdmin;
    }

    public NaviAdmin getProvAdmin() {
        return provAdmin;
    }

    public void setCityAdmin(NaviAdmin cityAdmin) {
        this.cityAdmin = cityAdmin;
    }

    public void setCoordIndex(int coordIndex) {
        this.coordIndex = coordIndex;
    }

    public void setCountryAdmin(NaviAdmin countryAdmin) {
        this.countryAdmin = countryAdmin;
    }

    public void setProvAdmin(NaviAdmin provAdmin) {
        this.provAdmin = provAdmin;
    }
}
