package com.meituan.android.yoda.widget.tool;

import com.google.gson.JsonObject;
import com.meituan.android.yoda.monitor.report.CatMonitorUtil;

import java.util.Map;

/**
 * The face camera's event reports (an event's number, its status and the page's report info),
 * sent as the SDK's metric reports.
 */
public final class CameraReport {
    private CameraReport() {
    }

    public static void report(int event, int status, Map<String, Object> info) {
        JsonObject tags = new JsonObject();
        tags.addProperty("event", event);
        if (info != null) {
            for (Map.Entry<String, Object> entry : info.entrySet()) {
                tags.addProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        CatMonitorUtil.report("yoda_face_camera_report", status, 0, tags);
    }
}
