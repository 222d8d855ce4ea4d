/*
 * Two callbacks, each receiving an AbstractEvent: one for reported events, one for new events.
 */
package com.meituan.metrics.interceptor;

import com.meituan.metrics.model.AbstractEvent;

public interface MetricsInterceptor {
    void onReportEvent(AbstractEvent event);

    void onNewEvent(AbstractEvent event);
}
