/*
 * Carries light countdown data for a cross: color, arrow and countdown type codes, a down count, a
 * distance, the cross and in link as a WarningOnCross, an array of NaviLightCountDown items and an
 * extra string. All values are set by the constructor and only read back.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

import com.meituan.sankuai.map.navi.naviengine.model.NaviLightCountDown;

@Keep
public class SafetyLightCountdown {
    int color;
    int arrow;
    int countdownType;
    int downCount;
    double distance;
    /**
     * Uses the warning form of cross data, which holds only the cross and its in link.
     */
    WarningOnCross crossInfo;
    /**
     * Kept by reference, so a caller changing its items changes this object.
     */
    NaviLightCountDown[] countdownInfo;
    String extra;

    /**
     * The first four arguments are all int, so a wrong order compiles but mixes color, arrow,
     * countdown type and down count.
     */
    public SafetyLightCountdown(int color, int arrow, int countdownType, int downCount, double distance, WarningOnCross crossInfo, NaviLightCountDown[] countdownInfo, String extra) {
        this.color = color;
        this.arrow = arrow;
        this.countdownType = countdownType;
        this.downCount = downCount;
        this.distance = distance;
        this.crossInfo = crossInfo;
        this.countdownInfo = countdownInfo;
        this.extra = extra;
    }

    public int getColor() {
        return color;
    }

    public int getArrow() {
        return arrow;
    }

    public int getCountdownType() {
        return countdownType;
    }

    public int getDownCount() {
        return downCount;
    }

    public double getDistance() {
        return distance;
    }

    public WarningOnCross getCrossInfo() {
        return crossInfo;
    }

    public NaviLightCountDown[] getCountdownInfo() {
        return countdownInfo;
    }

    public String getExtra() {
        return extra;
    }
}
