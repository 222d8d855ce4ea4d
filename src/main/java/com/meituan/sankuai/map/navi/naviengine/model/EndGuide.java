/*
 * Holds three strings: an end guide, an end floor and an end title text. endTitleText has no
 * setter, so only the three-argument constructor sets it; the no-argument form leaves all three
 * null.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class EndGuide {
    public EndGuide(){
    }
    public EndGuide(String endGuide, String endFloor, String endTitleText) {
        this.endGuide = endGuide;
        this.endFloor = endFloor;
        this.endTitleText = endTitleText;
    }

    String endGuide;

    String endFloor;

    String endTitleText;

    public String getEndFloor() {
        return endFloor;
    }

    public String getEndGuide() {
        return endGuide;
    }

    public String getEndTitleText() {
        return endTitleText;
    }

    public void setEndFloor(String endFloor) {
        this.endFloor = endFloor;
    }

    public void setEndGuide(String endGuide) {
        this.endGuide = endGuide;
    }
}
