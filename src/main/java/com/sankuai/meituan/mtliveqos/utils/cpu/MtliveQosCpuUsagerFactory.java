/*
 * Picks the CPU provider by Android version: the V25 provider below O (API 26), otherwise V26Plus.
 */
package com.sankuai.meituan.mtliveqos.utils.cpu;

import android.os.Build;

public class MtliveQosCpuUsagerFactory {
    public static IMtliveQosCupUsedRate create() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new MtliveQosCpuUsageProviderV25();
        } else {
            return new MtliveQosCpuUsageProviderV26Plus();
        }
    }
}
