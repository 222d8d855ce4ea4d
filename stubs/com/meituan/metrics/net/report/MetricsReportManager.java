// Stand-in for the metrics SDK's report uploader, whose report server is not here: each event is written to the log (tag "MetricsReport") as the JSON it would upload.
package com.meituan.metrics.net.report;

import android.util.Log;

import com.meituan.metrics.model.AbstractEvent;

public final class MetricsReportManager {

    private static final String TAG = "MetricsReport";
    private static final MetricsReportManager INSTANCE = new MetricsReportManager();

    private MetricsReportManager() {
    }

    public static MetricsReportManager getInstance() {
        return INSTANCE;
    }

    public void report(AbstractEvent event) {
        if (event != null) {
            Log.i(TAG, event.getCategory() + " " + event.toJson());
        }
    }
}
