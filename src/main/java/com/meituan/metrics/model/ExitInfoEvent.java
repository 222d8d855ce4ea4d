/*
 * Wraps an Android ApplicationExitInfo record and an optional trace as a metric event that counts
 * 1 under "mobile.exit.info". The exit details go into a caller's map through fillExitInfo rather
 * than through toJson.
 */
package com.meituan.metrics.model;

import android.app.ApplicationExitInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.metrics.exitinfo.ExitInfoManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitInfoEvent extends AbstractEvent {
    @NonNull
    private final ApplicationExitInfo exitInfo;

    /**
     * Maximum trace length in characters. Example: a 600000-character trace is cut to its first
     * 512000 characters.
     */
    private static final int MAX_TRACE_LENGTH = 512 * 1000;
    private String trace;

    public ExitInfoEvent(ApplicationExitInfo exitInfo, String trace) {
        this.exitInfo = exitInfo;
        this.trace = trace;
    }

    public void fillExitInfo(Map<String, Object> values) {
        // ApplicationExitInfo exists only from API 30 (R), so on older devices the map is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            values.put("crash_process", exitInfo.getProcessName());
            values.put("description", exitInfo.getDescription());
            values.put("importance", exitInfo.getImportance());
            values.put("pss", exitInfo.getPss());
            values.put("rss", exitInfo.getRss());
            values.put("status", exitInfo.getStatus());
            // The numeric exit reason is stored as the name returned by ExitInfoManager.
            values.put("reason", ExitInfoManager.getInstance().getReasonName(exitInfo.getReason()));
            // This is the time of the process exit, not the event's own creation timestamp.
            values.put("timestamp", exitInfo.getTimestamp());
            if (!TextUtils.isEmpty(trace)) {
                values.put("trace", trace.length() > MAX_TRACE_LENGTH ? trace.substring(0, MAX_TRACE_LENGTH) : trace);
            }
        }
    }

    /**
     * Left empty, so toJson on this event yields an empty object.
     */
    @Override
    protected void fillJson(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public String getCategory() {
        return "mobile.exit.info";
    }

    @Override
    public String getName() {
        return "mobile.exit.info";
    }

    @Override
    public double getValue() {
        return 1d;
    }

    @Override
    public String getDetail() {
        return null;
    }
}
