// Stand-in for the monitoring SDK's request body format: the header fields and the metric records as JSON.
package com.dianping.monitor.metric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class MetricUtils {

    private MetricUtils() {
    }

    public static String buildRequestBody(List<String> header, List<MetricData> datas) {
        JSONObject body = new JSONObject();
        JSONArray records = new JSONArray();
        if (datas != null) {
            for (MetricData data : datas) {
                records.put(data.toJson());
            }
        }
        try {
            body.put("header", new JSONArray(header));
            body.put("data", records);
        } catch (JSONException e) {
            // keys are never null here
        }
        return body.toString();
    }
}
