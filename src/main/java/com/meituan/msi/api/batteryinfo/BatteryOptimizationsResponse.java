package com.meituan.msi.api.batteryinfo;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Result of isIgnoringBatteryOptimizations: whether the app is exempt from battery optimisation.
 */
@MsiSupport
public class BatteryOptimizationsResponse {
    public boolean isIgnoring;
}
