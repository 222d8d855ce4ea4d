// Stand-in for the live QoS SDK's metric monitor: each report becomes one entry of the metrics-reporting
// SDK (Babel), tagged with the statistics' common fields; no remote config service, so queries answer null.
package com.sankuai.meituan.mtliveqos.common;

import android.content.Context;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.sankuai.meituan.mtliveqos.statistic.LiveCommonStatistics;
import com.sankuai.meituan.mtliveqos.statistic.LogStatistics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LiveMetricMonitor {

    private static final Map<String, LiveHornCallback> HORN_CALLBACKS = new ConcurrentHashMap<>();

    public static void reportCommon(Context context, String key, String errMsg, LiveCommonStatistics statistics,
                                    Map<String, Float> metrics, Map<String, String> tags) {
        report(key, errMsg, statistics, metrics, tags);
    }

    public static void reportCommonMetrics(Context context, LiveCommonStatistics statistics, Map<String, Float> metrics,
                                           Map<String, String> tags) {
        report("MTLiveMetrics", null, statistics, metrics, tags);
    }

    public static void reportMetrics(Context context, LiveCommonStatistics statistics, Map<String, Float> metrics,
                                     Map<String, String> tags) {
        report("MTLiveMetrics", null, statistics, metrics, tags);
    }

    public static void reportTaggedMetrics(Context context, LiveCommonStatistics statistics, String tag1, String tag2,
                                           Map<String, Float> metrics, Map<String, String> tags) {
        report(tag1, tag2, statistics, metrics, tags);
    }

    public static void reportMessage(Context context, LiveCommonStatistics statistics, String tag1, String tag2,
                                     Map<String, String> tags) {
        report(tag1, tag2, statistics, null, tags);
    }

    public static void reportEvent(Context context, LiveCommonStatistics statistics, LiveConstant.LiveEvent event,
                                   long value, Map<String, String> tags) {
        Map<String, Float> metrics = new HashMap<>();
        metrics.put(String.valueOf(event), (float) value);
        report("MTLiveEvent", null, statistics, metrics, tags);
    }

    public static void reportLog(Context context, LiveCommonStatistics statistics, LogStatistics log,
                                 Map<String, String> tags) {
        report("MTLiveLog", null, statistics, null, tags);
    }

    public static void reportMap(Context context, Map<String, String> map, String key) {
        report(key, null, null, null, map);
    }

    public static String queryConfig(String key) {
        return null;
    }

    public static void registerHornCallback(String key, LiveHornCallback callback) {
        if (key != null && callback != null) {
            HORN_CALLBACKS.put(key, callback);
        }
    }

    private static void report(String tag, String details, LiveCommonStatistics statistics, Map<String, Float> metrics,
                               Map<String, String> tags) {
        Map<String, Object> optional = new HashMap<>();
        if (tags != null) {
            optional.putAll(tags);
        }
        if (statistics != null) {
            optional.put("url", statistics.url);
            optional.put("resolution", statistics.resolution);
        }
        if (metrics == null || metrics.isEmpty()) {
            Babel.logRealTime(new Log.Builder(details).tag(tag).optional(optional).build());
            return;
        }
        for (Map.Entry<String, Float> metric : metrics.entrySet()) {
            Float value = metric.getValue();
            Babel.logRealTime(new Log.Builder(details).tag(metric.getKey()).value(value == null ? 0 : value)
                    .ts(statistics != null && statistics.timestamp > 0 ? statistics.timestamp : System.currentTimeMillis())
                    .optional(optional).build());
        }
    }
}
