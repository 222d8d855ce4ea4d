/*
 * Records one parallel-road event: its time, type code, point index and the location fix at that
 * moment.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

/**
 * 平行路的数据
 */

@Keep
public class ParallelRoutePlayback extends BaseRecordData {
    public long parallelTime;
    public int parallelType = 0;
    public int pointIndex;
    public LocationPlayback parallelLocation;
}
