/*
 * Listener for background system traffic: it creates records, is told when a dispatcher is
 * attached, receives traffic records with a type code, and flushes.
 */
package com.meituan.metrics.traffic;

import com.meituan.metrics.traffic.trace.MetricsTrafficListener;

public interface IBgSysTrafficListener extends MetricsTrafficListener {
    Object createRecord(long timestamp, TrafficDispatcher trafficDispatcher);

    void onFlush();

    void onDispatcherAttached(TrafficDispatcher trafficDispatcher);

    void onTrafficRecord(TrafficRecord trafficRecord, int type);
}
