package com.sankuai.meituan.mtliveqos;

import android.content.Context;

import com.sankuai.meituan.mtliveqos.common.LiveMetricMonitor;
import com.sankuai.meituan.mtliveqos.statistic.LiveCommonStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports one case (a named event with its JSON content), tagged like the other reports here.
 */
public class PersonalCaseUtils {
    public static void reportEvent(Context context, LiveCommonStatistics statistics, String eventName, String content) {
        Map<String, String> tags = new HashMap<>();
        tags.put("MTLIVE_LIVE_TYPE", String.valueOf(statistics.liveType.getName()));
        tags.put("MTLIVE_METRIC_SOURCE", String.valueOf(statistics.metricSource.getName()));
        LiveMetricMonitor.reportMessage(context, statistics, eventName, content, tags);
    }
}
