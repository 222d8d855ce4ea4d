/*
 * Picks the CPU provider by Android version: below API 26 it parses /proc, otherwise it uses the
 * V26Plus provider.
 */
package com.meituan.metrics.sampler.cpu;

import android.os.Build;

public class CpuUsageProviderFactory {

    public static ICpuUsageProvider create() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new CpuUsageProviderV25();
        } else {
            return new CpuUsageProviderV26Plus();
        }
    }
}
