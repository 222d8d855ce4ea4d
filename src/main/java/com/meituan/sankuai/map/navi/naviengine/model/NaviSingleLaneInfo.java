/*
 * Holds four int values for one lane, background, recommended, suggest and meetTime, each with a
 * getter and setter and no validation.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviSingleLaneInfo {
    int background;
    int recommended;
    int suggest;
    int meetTime;

    /**
     * Leaves all four values at 0, so an unset object and one set to zeros look the same.
     */
    public NaviSingleLaneInfo() {

    }

    /**
     * Takes four adjacent int parameters whose order the compiler cannot check, so a swap goes
     * unnoticed.
     */
    public NaviSingleLaneInfo(int background, int recommended, int suggest, int meetTime) {
        this.background = background;
        this.recommended = recommended;
        this.suggest = suggest;
        this.meetTime = meetTime;
    }

    public int getBackground() {
        return background;
    }

    public int getMeetTime() {
        return meetTime;
    }

    public int getRecommended() {
        return recommended;
    }

    public int getSuggest() {
        return suggest;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setMeetTime(int meetTime) {
        this.meetTime = meetTime;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }
}
