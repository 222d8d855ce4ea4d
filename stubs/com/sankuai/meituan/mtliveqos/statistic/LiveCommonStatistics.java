// Stand-in for the live QoS SDK's common statistics model: the fields every report carries.
package com.sankuai.meituan.mtliveqos.statistic;

import com.sankuai.meituan.mtliveqos.common.LiveConstant;

public class LiveCommonStatistics {
    public LiveConstant.MTLiveType liveType = LiveConstant.MTLiveType.UNKNOWN;
    public LiveConstant.MetricSource metricSource = LiveConstant.MetricSource.UNKNOW;
    public long timestamp;
    public String url;
    public String resolution;
}
