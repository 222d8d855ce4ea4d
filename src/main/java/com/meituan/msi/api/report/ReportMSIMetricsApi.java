/*
 * Reports caller-supplied metrics in one batch. The metrics field, whatever JSON kind it arrives
 * as, is flattened to text, parsed as a JSON array and handed to ReportUtil.reportBatch. The call
 * always answers success, even when nothing is reported.
 */
package com.meituan.msi.api.report;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.util.ReportUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 自定义埋点接口
 */
public class ReportMSIMetricsApi implements IMsiApi {

    @MsiApiMethod(name = "reportMSIMetrics", request = ReportMSIMetricsParam.class, scope = "private")
    public void reportMSIMetrics(ReportMSIMetricsParam params, MsiContext context) {
        String metrics = metricsToString(params);
        try {
            JSONArray metric = null;
            // Empty text, from a missing or JSON null field, leaves metric null instead of being
            // parsed.
            if (!TextUtils.isEmpty(metrics)) {
                metric = new JSONArray(metrics);
            }
            ReportUtil.reportBatch(metric, context);
        } catch (JSONException e) {
            // 格式错误的数据不上报
        }
        // Reached after a parse error too, so malformed input still succeeds.
        context.onSuccess(null);
    }

    private String metricsToString(ReportMSIMetricsParam params) {
        JsonElement metricsParam = params.metrics;
        String metricString = "";
        if (metricsParam != null && !metricsParam.isJsonNull()) {
            if (metricsParam.isJsonObject()) {
                JsonObject jsonObject = metricsParam.getAsJsonObject();
                if (jsonObject != null) {
                    metricString = jsonObject.toString();
                }
            } else if (metricsParam.isJsonArray()) {
                JsonArray metricArray = metricsParam.getAsJsonArray();
                if (metricArray != null) {
                    metricString = metricArray.toString();
                }
            } else if (metricsParam.isJsonPrimitive()) {
                // A string primitive is used as it is, so a string holding array text such as
                // "[{...}]" parses. An object serialized above throws at the array parse and is
                // dropped.
                metricString = metricsParam.getAsString();
            }
        }
        return metricString;
    }
}
