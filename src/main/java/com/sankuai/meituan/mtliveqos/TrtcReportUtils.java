/*
 * TRTC reporting helpers for both the push and play sides. Each forwards to LiveMetricMonitor
 * after adding an MTLIVE_IS_PUSH tag of "push" or "play". Apart from reportTrtc, the methods with
 * bodies also suffix the live type with that role and add the metric source, so a type named X on
 * the push side becomes "X_push". Null tag maps become empty ones, and given maps are changed in
 * place.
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

public class TrtcReportUtils {
    /**
     * Here the live type is stored without the role suffix, and no metric source tag is added,
     * unlike the sibling methods.
     */
    public static void reportTrtc(Context context, LiveCommonStatistics common, LogStatistics logStats, Map<String, String> tags, boolean isPush) {
        if (tags == null) {
            tags = new HashMap<>();
        }
        tags.put("MTLIVE_IS_PUSH", isPush ? "push" : "play");
        tags.put("MTLIVE_LIVE_TYPE", common.liveType.getName());
        LiveMetricMonitor.reportLog(context, common, logStats, tags);
    }


    @Deprecated
    public static void reportTrtcEvent(Context context, LiveCommonStatistics statistics, LiveConstant.LiveEvent liveEvent, long basePts, Map<String, String> str_stats, boolean isPush) {
        Map<String, String> tags = str_stats;
        if (str_stats == null) {
            tags = new HashMap<>();
        }
        tags.put("MTLIVE_IS_PUSH", isPush ? "push" : "play");
        // Reads back the role just stored, so the MTLIVE_IS_PUSH put must come first. Otherwise
        // get would return a caller's old value or null, giving for example "X_null".
        tags.put("MTLIVE_LIVE_TYPE", statistics.liveType.getName() + "_" + tags.get("MTLIVE_IS_PUSH"));
        tags.put("MTLIVE_METRIC_SOURCE", String.valueOf(statistics.metricSource.getName()));
        LiveMetricMonitor.reportEvent(context, statistics, liveEvent, basePts, tags);
    }

    /**
     * tag1 and tag2 go to reportMessage as its two string arguments.
     */
    public static void reportTrtcMessage(Context context, LiveCommonStatistics statistics, String tag1, String tag2, Map<String, String> str_stats, boolean isPush) {
        Map<String, String> tags = str_stats;
        if (str_stats == null) {
            tags = new HashMap<>();
        }
        tags.put("MTLIVE_IS_PUSH", isPush ? "push" : "play");
        tags.put("MTLIVE_LIVE_TYPE", statistics.liveType.getName() + "_" + tags.get("MTLIVE_IS_PUSH"));
        tags.put("MTLIVE_METRIC_SOURCE", String.valueOf(statistics.metricSource.getName()));
        LiveMetricMonitor.reportMessage(context, statistics, tag1, tag2, tags);
    }

    /**
     * str_stats is never read here; the tag map comes from tags.
     */
    @Deprecated
    public static void reportTrtcLegacy(Context context, LiveCommonStatistics cstats, Map<String, Float> float_stats, Map<String, String> tags, Map<String, String> str_stats, boolean isPush) {
        Map<String, String> eventTags = tags;
        if (tags == null) {
            eventTags = new HashMap<>();
        }
        eventTags.put("MTLIVE_IS_PUSH", isPush ? "push" : "play");
        eventTags.put("MTLIVE_LIVE_TYPE", cstats.liveType.getName() + "_" + eventTags.get("MTLIVE_IS_PUSH"));
        eventTags.put("MTLIVE_METRIC_SOURCE", String.valueOf(cstats.metricSource.getName()));
        LiveMetricMonitor.reportMetrics(context, cstats, float_stats, eventTags);
    }


    /**
     * A null float_stats is passed through to reportMetrics unchanged.
     */
    public static void reportTrtcMetric(Context context, LiveCommonStatistics statistics, Map<String, Float> float_stats, Map<String, String> event, boolean isPush) {
        Map<String, String> tags = event;
        if (event == null) {
            tags = new HashMap<>();
        }
        tags.put("MTLIVE_IS_PUSH", isPush ? "push" : "play");
        tags.put("MTLIVE_LIVE_TYPE", statistics.liveType.getName() + "_" + tags.get("MTLIVE_IS_PUSH"));
        tags.put("MTLIVE_METRIC_SOURCE", String.valueOf(statistics.metricSource.getName()));
        LiveMetricMonitor.reportMetrics(context, statistics, float_stats, tags);
    }

    /**
     * The body is empty, so calls report nothing.
     */
    @Deprecated
    public static void reportTrtcErrorCode(Context context, LiveCommonStatistics livecommonStatistics, ErrorCodeStatistics errorcodeStatistics, Map<String, String> tags, boolean isPush) {
    }
}
