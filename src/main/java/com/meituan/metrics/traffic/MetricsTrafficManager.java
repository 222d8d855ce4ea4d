package com.meituan.metrics.traffic;

import android.content.Context;

/**
 * The traffic monitor's switch: once started (by Metrics.init, unless the config disables traffic
 * stats), each request's record that a tracker finishes goes to the traffic listeners; before,
 * records are dropped.
 */
public final class MetricsTrafficManager {

    private static final MetricsTrafficManager INSTANCE = new MetricsTrafficManager();

    private volatile Context context;

    private MetricsTrafficManager() {
    }

    public static MetricsTrafficManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    void onTrafficRecord(TrafficRecord record) {
        if (context == null) {
            return;
        }
        TrafficListenerProxy.getInstance().onTrafficRecord(record);
    }
}
