/*
 * Traffic listener that also receives network traffic records one at a time.
 */
package com.meituan.metrics.traffic;

import com.meituan.metrics.traffic.trace.MetricsTrafficListener;

public interface MetricsNetworkInterceptor extends MetricsTrafficListener {
    void onNetworkRecord(TrafficRecord trafficRecord);
}
