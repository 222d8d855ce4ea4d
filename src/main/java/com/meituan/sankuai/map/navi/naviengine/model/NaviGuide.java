/*
 * Forms a tree of guidance steps. Each node has a text, an icon code, a NaviLatLng, a time and a
 * distance, and holds its children as a NaviGuide array. No code here walks the tree or sums child
 * values, so a parent's time and distance are whatever the caller set, not totals of its children.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviGuide {
    private String guideDetail;
    private int iconType;
    private NaviLatLng naviLatLng;
    private int time;
    private int distance;
    private NaviGuide[] children;

    /**
     * Leaves children null rather than an empty array, so code that walks the tree must treat both
     * null and empty as a leaf.
     */
    public NaviGuide(){

    }

    public NaviGuide(String guideDetail, int iconType, NaviLatLng naviLatLng, int time, int distance, NaviGuide[] children){
        this.guideDetail = guideDetail;
        this.iconType = iconType;
        this.naviLatLng = naviLatLng;
        this.time = time;
        this.distance = distance;
        this.children = children;
    }

    public NaviGuide[] getChildren() {
        return children;
    }

    public int getDistance() {
        return distance;
    }

    public String getGuideDetail() {
        return guideDetail;
    }

    public int getIconType() {
        return iconType;
    }

    public NaviLatLng getNaviLatLng() {
        return naviLatLng;
    }

    public int getTime() {
        return time;
    }

    /**
     * Replaces the whole array at once; adding one child means building a new array that includes
     * it.
     */
    public void setChildren(NaviGuide[] children) {
        this.children = children;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGuideDetail(String guideDetail) {
        this.guideDetail = guideDetail;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setNaviLatLng(NaviLatLng naviLatLng) {
        this.naviLatLng = naviLatLng;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
