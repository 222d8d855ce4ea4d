/*
 * Pairs a road name with an icon code and a distance, filled through the constructor or the
 * setters and returned exactly as given.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class JoinAction {
    String roadName;
    int iconType;
    int dist;

    /**
     * With this constructor roadName stays null and both ints stay 0 until a setter runs.
     */
    public JoinAction(){

    }

    public JoinAction(String roadName, int iconType, int dist){
        this.roadName = roadName;
        this.iconType = iconType;
        this.dist = dist;
    }

    public int getDist() {
        return dist;
    }

    public int getIconType() {
        return iconType;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }
}
