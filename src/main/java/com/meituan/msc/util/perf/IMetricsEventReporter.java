/*
 * Receives each MetricsEvent built when PerfEventRecorder flushes with a non-null reporter.
 */
package com.meituan.msc.util.perf;

import androidx.annotation.NonNull;

public interface IMetricsEventReporter {

    void report(@NonNull MetricsEvent event);
}
