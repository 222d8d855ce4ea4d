/*
 * Snapshot of navigation UI state at a given point index and time, with the location then, whether
 * overview mode was on and whether the top guide panel was shown.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

@Keep
public class UIStatePlayback extends BaseRecordData {
    public int pointIndex;
    public long time;
    public LocationPlayback location;

    /**
     * 是否是全览模式
     * true为全览模式，false为车头朝上模式
     */
    public boolean overview = false;

    /**
     * 导航顶部诱导面板是否可见
     */
    public boolean isNaviTopGuideVisible = false;

    public boolean overview2 = false;
}
