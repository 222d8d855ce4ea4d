package com.meituan.metrics.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the metric items that the sample events report.
 */
public final class JSONUtils {

    private JSONUtils() {
    }

    /**
     * One metric item: its type, value, tags and time (ts, wall-clock milliseconds).
     */
    public static JSONObject buildMetric(String type, String value, JSONObject tags, long ts) throws JSONException {
        JSONObject metric = new JSONObject();
        metric.put("type", type);
        metric.put("value", value);
        metric.put("tags", tags);
        metric.put("ts", ts);
        return metric;
    }
}
