// Stand-in for the metrics SDK's report uploader, whose report server is not here: each event is written to the log (tag "MetricsReport") as the JSON it would upload.
package com.meituan.metrics.net.report;

import android.util.Log;

import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.model.ExitInfoEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class MetricsReportManager {

    private static final String TAG = "MetricsReport";
    private static final MetricsReportManager INSTANCE = new MetricsReportManager();

    private MetricsReportManager() {
    }

    public static MetricsReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * The channel that the SDK's own logs go to (the one its laggy reports name).
     */
    public String getReportChannel() {
        return "m0";
    }

    public void report(AbstractEvent event) {
        if (event == null) {
            return;
        }
        JSONObject json = event.toJson();
        if (event instanceof ExitInfoEvent) {
            // An exit event uploads the system's exit record, which the event fills in.
            Map<String, Object> values = new HashMap<>();
            ((ExitInfoEvent) event).fillExitInfo(values);
            try {
                json.put("values", new JSONObject(values));
            } catch (JSONException ignored) {
            }
        }
        Log.i(TAG, event.getCategory() + " " + json);
    }
}
