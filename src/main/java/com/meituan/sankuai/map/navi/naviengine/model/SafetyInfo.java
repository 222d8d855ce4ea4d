/*
 * Groups one location with an array of SingleSafetyInfo entries for it. The empty constructor
 * leaves both fields null. The array is stored and returned by reference rather than copied, so
 * callers share it with this object.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class SafetyInfo {
    NaviLatLng naviLatLng;
    SingleSafetyInfo[] singleSafetyInfos;

    public SafetyInfo() {

    }

    public SafetyInfo(NaviLatLng naviLatLng, SingleSafetyInfo[] singleSafetyInfos) {
        this.naviLatLng = naviLatLng;
        this.singleSafetyInfos = singleSafetyInfos;
    }

    public NaviLatLng getNaviLatLng() {
        return naviLatLng;
    }

    public SingleSafetyInfo[] getSingleSafetyInfos() {
        return singleSafetyInfos;
    }

    public void setNaviLatLng(NaviLatLng naviLatLng) {
        this.naviLatLng = naviLatLng;
    }

    public void setSingleSafetyInfos(SingleSafetyInfo[] singleSafetyInfos) {
        this.singleSafetyInfos = singleSafetyInfos;
    }
}
