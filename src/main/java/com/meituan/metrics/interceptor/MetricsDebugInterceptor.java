/*
 * Logs every event from both interceptor hooks at info level, using a separate tag for each hook.
 */
package com.meituan.metrics.interceptor;

import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.model.AbstractEvent;

public class MetricsDebugInterceptor implements MetricsInterceptor {

    @Override
    public void onReportEvent(AbstractEvent event) {
        Logger.getLogger().info("Metrics.ReportEvent", event);
    }

    @Override
    public void onNewEvent(AbstractEvent event) {
        Logger.getLogger().info("Metrics.NewEvent", event);
    }
}
