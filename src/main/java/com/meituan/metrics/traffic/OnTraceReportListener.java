package com.meituan.metrics.traffic;

import org.json.JSONObject;

/**
 * Told of each traffic-trace report: its date, type (P1, P0, Total), the traffic total it reports
 * and the traces' data.
 */
public interface OnTraceReportListener {
    void onTraceReport(String date, String type, long total, JSONObject trace);
}
