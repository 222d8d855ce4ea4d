/*
 * One lane for display: background and foreground image codes, a meet time and whether the lane is
 * suggested. All four are set by the constructor and can be changed through setters.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

/**
 * 单车道信息类
 */
@Keep
public class NaviSingleLaneInfo {

    public final static int LANE_NO_SUGGEST = 21;
    /**
     * 背景 ： 即车道的图背景
     */
    private int background;
    /**
     * 前景 ： 即车道的图前景
     */
    private int recommended;

    private int meetTime;

    private boolean suggest;

    public NaviSingleLaneInfo(int background, int recommended, int meetTime, boolean suggest) {
        this.background = background;
        this.recommended = recommended;
        this.meetTime = meetTime;
        this.suggest = suggest;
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


    public boolean getSuggest() {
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

    public void setSuggest(boolean suggest) {
        this.suggest = suggest;
    }

    @Override
    public String toString() {
        // The text leaves out meetTime, so two lanes that differ only in meet time log the same.
        return "NaviSingleLaneInfo{" +
                "background=" + background +
                ", recommended=" + recommended +
                ", suggest=" + suggest +
                '}';
    }
}
