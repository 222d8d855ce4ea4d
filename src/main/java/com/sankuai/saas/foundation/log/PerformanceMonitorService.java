/*
 * Lifecycle contract for the performance monitor: LogActivator calls start from its onStart and
 * stop from its onStop.
 */
package com.sankuai.saas.foundation.log;

public interface PerformanceMonitorService {

    void start();

    void stop();

}
