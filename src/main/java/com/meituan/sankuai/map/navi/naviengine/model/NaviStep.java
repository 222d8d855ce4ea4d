/*
 * Describes one step of a route through paired index and size values for points and for links, a
 * turn type, a turn action, an icon type, and the road names and description text around it. All
 * ten fields have a getter and a setter, and each stores its value as given.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviStep {
    /**
     * The index and size pairs are plain ints; nothing here checks them against any array's bounds
     * or against each other.
     */
    int pointIndex;
    int pointSize;
    int linkIndex;
    int linkSize;
    int turnType;
    int turnAction;
    int iconType;
    String nextRoadName;
    String currentRoadName;
    String description;

    /**
     * Leaves the ints at 0 and the strings null.
     */
    public NaviStep() {

    }

    /**
     * Seven int parameters come first, and nextRoadName comes before currentRoadName, the reverse
     * of their getter order; swapping either pair still compiles.
     */
    public NaviStep(int pointIndex, int pointSize, int linkIndex, int linkSize, int turnType, int turnAction, int iconType, String nextRoadName, String currentRoadName, String description) {
        this.pointIndex = pointIndex;
        this.pointSize = pointSize;
        this.linkIndex = linkIndex;
        this.linkSize = linkSize;
        this.turnType = turnType;
        this.turnAction = turnAction;
        this.iconType = iconType;
        this.nextRoadName = nextRoadName;
        this.currentRoadName = currentRoadName;
        this.description = description;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public String getDescription() {
        return description;
    }

    public int getIconType() {
        return iconType;
    }

    public int getLinkIndex() {
        return linkIndex;
    }

    public int getLinkSize() {
        return linkSize;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public int getPointSize() {
        return pointSize;
    }

    public int getTurnAction() {
        return turnAction;
    }

    public int getTurnType() {
        return turnType;
    }

    public void setCurrentRoadName(String currentRoadName) {
        this.currentRoadName = currentRoadName;
    }

    /**
     * Accepts null, so code reading getDescription must allow for it.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setLinkIndex(int linkIndex) {
        this.linkIndex = linkIndex;
    }

    public void setLinkSize(int linkSize) {
        this.linkSize = linkSize;
    }

    public void setNextRoadName(String nextRoadName) {
        this.nextRoadName = nextRoadName;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public void setTurnAction(int turnAction) {
        this.turnAction = turnAction;
    }

    public void setTurnType(int turnType) {
        this.turnType = turnType;
    }
}
