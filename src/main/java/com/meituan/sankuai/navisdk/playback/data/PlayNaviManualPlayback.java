/*
 * Records one manual action during navigation: click time, point index, location and its result
 * flag.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

/**
 * 记录手动的顺序
 */

@Keep
public class PlayNaviManualPlayback extends BaseRecordData {
    public int pointIndex;
    //是否能够回退
    public boolean result;
    public long clickTime;
    public LocationPlayback location;
}
