/*
 * Keeps a traffic summary for a single business by passing only matching records on to
 * SummaryTrafficTrace. Records are matched either on the detail category or on the record's
 * business name. The "downloadManager" trace also registers a download-complete receiver after a
 * delay.
 */
package com.meituan.metrics.traffic.trace;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.meituan.metrics.traffic.TrafficRecord;

/**
 * 业务流量追踪
 */
public class BusinessSummaryTrafficTrace extends SummaryTrafficTrace {
    /**
     * When true, only the detail category is compared with the trace name, and businessName is
     * ignored.
     */
    private final boolean detailMatchOnly;

    public BusinessSummaryTrafficTrace(String tag, boolean detailMatchOnly) {
        super(tag);
        this.detailMatchOnly = detailMatchOnly;
        // Only this tag gets the receiver. It shares the tag with the receiver set up below.
        if ("downloadManager".equals(tag)) {
            registerDownloadReceiver();
        }
    }

    @Override
    public void onTrafficIntercepted(TrafficRecord trafficRecord, int i) {
        if (trafficRecord == null) {
            return;
        }

        if (this.detailMatchOnly) {
            // Records with no detail never match in this mode.
            if (trafficRecord.getDetail() != null && TextUtils.equals(getName(), trafficRecord.getDetail().category)) {
                super.onTrafficIntercepted(trafficRecord, i);
            }
        } else {
            if (TextUtils.equals(getName(), trafficRecord.businessName)) {
                super.onTrafficIntercepted(trafficRecord, i);
            }
        }
    }

    private void registerDownloadReceiver() {
        // Registration runs on the traffic executor 8000 ms after construction. Any failure, such
        // as a missing context, is swallowed, and the trace keeps working without the receiver.
        MetricsTrafficManager.executor.scheduleDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadReceiver downloadReceiver = new DownloadReceiver();
                    downloadReceiver.setTag("downloadManager");
                    IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
                    Metrics.getInstance().getContext().registerReceiver(downloadReceiver, intentFilter);
                } catch (Throwable th) {
                }
            }
        }, 8000L, "registerDownloadReceiver");
    }
}
