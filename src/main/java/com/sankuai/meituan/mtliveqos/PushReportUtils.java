/*
 * Push-side reporting helpers that tag each payload with the live type and metric source names
 * from a LiveCommonStatistics before handing it to LiveMetricMonitor. Every method with a body
 * accepts a null tag map and substitutes an empty one. A non-null map is mutated in place, so
 * reusing it across calls overwrites those two keys. The statistics object and its liveType and
 * metricSource must be non-null.
 */
package com.sankuai.meituan.mtliveqos;

import android.content.Context;

import com.sankuai.meituan.mtliveqos.common.LiveConstant;
import com.sankuai.meituan.mtliveqos.common.LiveMetricMonitor;
import com.sankuai.meituan.mtliveqos.statistic.ErrorCodeStatistics;
import com.sankuai.meituan.mtliveqos.statistic.LiveCommonStatistics;
import com.sankuai.meituan.mtliveqos.statistic.LogStatistics;

import java.util.HashMap;
import java.util.Map;

public class PushReportUtils {
    /**
     * Names are stored as returned, without the String.valueOf wrapping the other methods here
     * use.
     */
    public static void reportPush(Context context, LiveCommonStatistics common, LogStatistics logStats, Map<String, String> tags) {
        if (tags == null) {
            tags = new HashMap<>();
        }
        tags.put("MTLIVE_LIVE_TYPE", common.liveType.getName());
        tags.put("MTLIVE_METRIC_SOURCE", common.metricSource.getName());
        LiveMetricMonitor.reportLog(context, common, logStats, tags);
    }



    /**
     * Forwards one LiveEvent and its long value to LiveMetricMonitor.reportEvent.
     */
    @Deprecated
    public static void reportPushEvent(Context context, LiveCommonStatistics statistics, LiveConstant.LiveEvent eventName, long value, Map<String, String> eventTags) {
        Map<String, String> tags = eventTags;
        if (eventTags == null) {
            tags = new HashMap<>();
        }
        tags.put("MTLIVE_LIVE_TYPE", String.valueOf(statistics.liveType.getName()));
        tags.put("MTLIVE_METRIC_SOURCE", String.valueOf(statistics.metricSource.getName()));
        LiveMetricMonitor.reportEvent(context, statistics, eventName, value, tags);
    }

    /**
     * liveDevice and mediaServer go to reportMessage as separate arguments rather than as tags.
     */
    public static void reportPushMessage(Context context, LiveCommonStatistics stats, String liveDevice, String mediaServer, Map<String, String> tags) {
        if (tags == null) {
            tags = new HashMap<>();
        }
        Map<String, String> overrideTags = tags;
        overrideTags.put("MTLIVE_LIVE_TYPE", String.valueOf(stats.liveType.getName()));
        overrideTags.put("MTLIVE_METRIC_SOURCE", String.valueOf(stats.metricSource.getName()));
        LiveMetricMonitor.reportMessage(context, stats, liveDevice, mediaServer, overrideTags);
    }

    /**
     * tag1 and tag2 are passed as they are to reportTaggedMetrics, and metrics has no null
     * fallback here.
     */
    public static void reportPushMetric(Context context, LiveCommonStatistics commonStats, String tag1, String tag2, Map<String, Float> metrics, Map<String, String> tags) {
        if (tags == null) {
            tags = new HashMap<>();
        }
        tags.put("MTLIVE_LIVE_TYPE", String.valueOf(commonStats.liveType.getName()));
        tags.put("MTLIVE_METRIC_SOURCE", String.valueOf(commonStats.metricSource.getName()));
        LiveMetricMonitor.reportTaggedMetrics(context, commonStats, tag1, tag2, metrics, tags);
    }

    /**
     * Takes the same path as reportPushLegacy, except that here the tags come from event.
     */
    public static void reportPushFloats(Context context, LiveCommonStatistics statistics, Map<String, Float> float_stats, Map<String, String> event) {
        Map<String, String> tags = event;
        if (event == null) {
            tags = new HashMap<>();
        }
        tags.put("MTLIVE_LIVE_TYPE", String.valueOf(statistics.liveType.getName()));
        tags.put("MTLIVE_METRIC_SOURCE", String.valueOf(statistics.metricSource.getName()));
        LiveMetricMonitor.reportMetrics(context, statistics, float_stats, tags);
    }

    /**
     * The event map is never read, because the tags come from str_stats. Anything passed only in
     * event is dropped.
     */
    @Deprecated
    public static void reportPushLegacy(Context context, LiveCommonStatistics statistics, Map<String, Float> float_stats, Map<String, String> str_stats, Map<String, String> event) {
        Map<String, String> tags = str_stats;
        if (str_stats == null) {
            tags = new HashMap<>();
        }
        tags.put("MTLIVE_LIVE_TYPE", String.valueOf(statistics.liveType.getName()));
        tags.put("MTLIVE_METRIC_SOURCE", String.valueOf(statistics.metricSource.getName()));
        LiveMetricMonitor.reportMetrics(context, statistics, float_stats, tags);
    }

    /**
     * The body is empty, so calls report nothing.
     */
    @Deprecated
    public static void reportPushErrorCode(Context context, LiveCommonStatistics errStats, ErrorCodeStatistics codeStats, Map<String, String> event) {
    }
}
