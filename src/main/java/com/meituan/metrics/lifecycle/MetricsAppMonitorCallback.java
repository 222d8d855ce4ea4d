package com.meituan.metrics.lifecycle;

/**
 * Told when the app goes to the foreground or the background (on the main thread).
 */
public interface MetricsAppMonitorCallback {

    void onForeground();

    void onBackground();
}
