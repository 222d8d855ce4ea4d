/*
 * Records one dark-mode switch during navigation: the new state, when it happened, and the
 * location and point index at that moment.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

/**
 * 深色模式
 */

@Keep
public class DarkModePlayback extends BaseRecordData {
    public boolean isDarkMode = false;
    public int pointIndex;
    public long darkModeTime;
    public LocationPlayback location;
}
