package com.meituan.metrics.fsp;

/**
 * The first-screen detector's page lifecycle, handed to the host's ILifecycleService.
 */
public class MetricsFspLifeCycle {
}
