package com.meituan.metrics.fsp;

import android.support.annotation.NonNull;

/**
 * Single-method service through which a non-null MetricsFspLifeCycle is registered.
 */
public interface ILifecycleService {
    void registerLifeCycle(@NonNull MetricsFspLifeCycle fspLifeCycle);
}
