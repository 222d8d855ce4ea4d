// Stand-in for the metrics SDK's remote config (metricx) as it arrives: the traffic-trace thresholds
// its listeners read (bytes; -1 turns a check off) and the frame-metrics switch.
package com.meituan.android.common.metricx.config;

import java.util.HashMap;
import java.util.Map;

public class MetricXConfigBean {
    public long traffic_collect_threshold = -1;
    public long traffic_p1_alarm_threshold = -1;
    public long traffic_p0_alarm_threshold = -1;
    public Map<String, Long> traffic_over_1G_config = new HashMap<>();
    public boolean frameMetricsAggregatorEnable;
}
