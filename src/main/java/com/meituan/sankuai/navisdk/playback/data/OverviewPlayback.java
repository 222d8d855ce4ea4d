/*
 * Records one entry into or exit from the route overview, with animation duration, recovery time
 * and the location fix when the animation began.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

/**
 * 全程览数据
 */

@Keep
public class OverviewPlayback extends BaseRecordData {
    public int pointIndex;
    //false 退出全览   true 进入全览
    public boolean overview = false;
    //全览时长
    public int animTime;
    //全览恢复的时间
    public int recoverTime;
    //全览动画开始时定位点的时间
    public long overviewTime;
    //全览动画开始时的定位点
    public LocationPlayback overviewLocation;
}
