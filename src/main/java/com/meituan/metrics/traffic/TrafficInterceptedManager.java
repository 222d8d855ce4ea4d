package com.meituan.metrics.traffic;

import android.content.Context;

/**
 * Takes a record that a client reports by itself (not through a tracked connection) and hands it
 * to the traffic traces, with the kind of record it is.
 */
public final class TrafficInterceptedManager {

    private static final TrafficInterceptedManager INSTANCE = new TrafficInterceptedManager();

    private TrafficInterceptedManager() {
    }

    public static TrafficInterceptedManager getInstance() {
        return INSTANCE;
    }

    public void onTrafficIntercepted(Context context, TrafficRecord record, int fd) {
        if (record == null) {
            return;
        }
        TrafficListenerProxy.getInstance().onTrafficIntercepted(record, fd);
    }
}
