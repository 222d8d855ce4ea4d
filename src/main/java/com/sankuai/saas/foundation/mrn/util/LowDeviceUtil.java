/*
 * Decides whether the device counts as low-end by comparing its reported total memory with a
 * threshold that remote config can change. Memory that cannot be read counts as not low.
 */
package com.sankuai.saas.foundation.mrn.util;

import com.meituan.metrics.util.DeviceUtil;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class LowDeviceUtil {

    // 低设备RAM阈值，低于2G即可定性为低版本设备
    public static final long LOW_DEVICE_MEMORY_SIZE_THRESHOLD = 2 * 1024 * 1024 * 1024L;

    public static boolean isLowDevice() {
        String remainingMemory = DeviceUtil.getTotalMemory(SaContext.getContext());
        // N/A means the memory figure is unavailable, so the device is treated as not low instead
        // of failing.
        if ("N/A".equals(remainingMemory)) {
            return false;
        }
        try {
            long memory = Long.parseLong(remainingMemory);
            // The HornService value replaces the 2147483648 default. Because the check is <=, a
            // device exactly at the threshold also counts as low.
            long memoryThreshold = BundlePlatform
                    .getService(HornService.class)
                    .getLong("empower_native_config",
                            "im_low_memory_size_threshold",
                            LOW_DEVICE_MEMORY_SIZE_THRESHOLD);
            return memory <= memoryThreshold;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }
}
