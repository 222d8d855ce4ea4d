/*
 * One voice prompt, with its text and playback options such as ring type, interruption, level and
 * maximum delay.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

@Keep
public class NaviTts {
    public String id;
    public int ringType;
    public boolean interrupt;
    public int maxDelayTime;
    public int level;
    public String text;
    public int guidanceType;
    public int featureType;

    @Override
    public String toString() {
        // Only text, level and maxDelayTime are printed.
        return "NaviTts{" +
                "text='" + text + '\'' +
                ", level=" + level +
                ", maxDelayTime=" + maxDelayTime +
                '}';
    }
}
