// Stand-in for the native map SDK's metric reporter: the report backend is not there, values go to the log.
package com.sankuai.meituan.mapsdk.mapcore.report;

import android.content.Context;
import android.util.Log;

import com.sankuai.meituan.mapsdk.maps.model.Platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapReport {
    private static final String TAG = "MapReport";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Map<String, Long> lastReports = new ConcurrentHashMap<>();

    /** A custom event's values under its tags. */
    public static void report(Map<String, String> tags, Map<String, Float> values) {
        Log.d(TAG, "event " + values + " tags=" + tags);
    }

    /** A metric's values under its tags, for the Raptor monitor. */
    public static void reportRaptor(Map<String, String> tags, Map<String, Float> values) {
        Log.d(TAG, "raptor " + values + " tags=" + tags);
    }

    /** The single thread that reports run on. */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static void reportCount(Platform platform, String key, Integer count, int metricId) {
        Log.d(TAG, metricId + " " + key + "=" + count + " platform=" + platform);
    }

    /** True at most once per key within the interval (ms). */
    public static boolean shouldReport(String key, long intervalMs) {
        long now = System.currentTimeMillis();
        Long last = lastReports.get(key);
        if (last != null && now - last < intervalMs) {
            return false;
        }
        lastReports.put(key, now);
        return true;
    }

    public static void reportValue(Context context, int bizId, String key, float value, String tag) {
        Log.d(TAG, tag + " " + key + "=" + value + " biz=" + bizId);
    }

    /** The time a map took to draw its first frame, with how it was made. */
    public static void reportFirstRenderRecord(Context context, Platform platform, String pageAndVersion, String record,
                                               boolean codeLog, boolean raptor, int totalMs) {
        Log.d(TAG, "first render " + totalMs + "ms " + platform + " " + pageAndVersion + " " + record);
    }
}
