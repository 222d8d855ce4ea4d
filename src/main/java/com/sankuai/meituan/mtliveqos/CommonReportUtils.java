/*
 * Thin wrappers around LiveMetricMonitor's common-report entry points. Where a caller leaves
 * something out, they fill in empty maps or a fresh LiveCommonStatistics. The variants that take
 * statistics also write the live type and metric source names into the tag map before forwarding,
 * so caller-supplied tag maps are modified in place.
 */
package com.sankuai.meituan.mtliveqos;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mtliveqos.common.LiveMetricMonitor;
import com.sankuai.meituan.mtliveqos.statistic.LiveCommonStatistics;

import java.util.HashMap;
import java.util.Map;

public class CommonReportUtils {
    /**
     * Sends the report with empty tag and metric maps and a default-constructed
     * LiveCommonStatistics, so no live-type or source tags are added here.
     */
    public static void reportCommon(@NonNull Context context, @NonNull String key, @NonNull String errMsg) {
        Map<String, String> event = new HashMap<>();
        Map<String, Float> metrics = new HashMap<>();
        LiveMetricMonitor.reportCommon(context, key, errMsg, new LiveCommonStatistics(), metrics, event);
    }

    /**
     * Null metric or tag maps are replaced by new empty ones. A non-null tag map is written into
     * directly, so the caller sees the two added entries afterward. statistics, its liveType and
     * its metricSource must be non-null, or this throws a NullPointerException.
     */
    public static void reportWithStatistics(Context context, String tag, String msg, LiveCommonStatistics statistics, Map<String, Float> metrics, Map<String, String> event) {
        Map<String, Float> eventMetrics = metrics;
        if (metrics == null) {
            eventMetrics = new HashMap<>();
        }
        Map<String, String> eventTags = event;
        if (event == null) {
            eventTags = new HashMap<>();
        }
        eventTags.put("MTLIVE_LIVE_TYPE", String.valueOf(statistics.liveType.getName()));
        eventTags.put("MTLIVE_METRIC_SOURCE", String.valueOf(statistics.metricSource.getName()));
        LiveMetricMonitor.reportCommon(context, tag, msg, statistics, eventMetrics, eventTags);
    }

    /**
     * Unlike reportWithStatistics, a null metrics map is passed through unchanged; only tags gets
     * a fallback.
     */
    public static void reportMetrics(Context context, LiveCommonStatistics stats, Map<String, Float> metrics, Map<String, String> tags) {
        if (tags == null) {
            tags = new HashMap<>();
        }
        Map<String, String> eventTags = tags;
        eventTags.put("MTLIVE_LIVE_TYPE", String.valueOf(stats.liveType.getName()));
        eventTags.put("MTLIVE_METRIC_SOURCE", String.valueOf(stats.metricSource.getName()));
        LiveMetricMonitor.reportCommonMetrics(context, stats, metrics, eventTags);
    }

    /**
     * Forwards unchanged; no type or source tags are added.
     */
    public static void reportMap(@NonNull Context context, @NonNull Map<String, String> targetMap, @NonNull String key) {
        LiveMetricMonitor.reportMap(context, targetMap, key);
    }
}
