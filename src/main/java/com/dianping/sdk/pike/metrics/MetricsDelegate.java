/*
 * Receives metrics records and supplies the executor they are delivered on.
 */
package com.dianping.sdk.pike.metrics;

import java.util.concurrent.ExecutorService;

public interface MetricsDelegate {
    void onMetrics(PikeMetricsInfo info);
    ExecutorService getExecutor();
}
