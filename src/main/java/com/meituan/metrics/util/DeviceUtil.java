package com.meituan.metrics.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Device facts used by the metrics: CPU cores, total memory.
 */
public final class DeviceUtil {

    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");
    private static volatile int cpuCoreCount;

    private DeviceUtil() {
    }

    /**
     * Number of CPU cores: the cpuN folders under /sys/devices/system/cpu, or the processors the
     * runtime reports when those cannot be listed.
     */
    public static int getCpuCoreCount() {
        int count = cpuCoreCount;
        if (count > 0) {
            return count;
        }
        try {
            File[] cores = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return CPU_DIR.matcher(file.getName()).matches();
                }
            });
            count = cores == null ? 0 : cores.length;
        } catch (SecurityException e) {
            count = 0;
        }
        if (count <= 0) {
            count = Runtime.getRuntime().availableProcessors();
        }
        cpuCoreCount = count;
        return count;
    }

    /**
     * The device's total RAM in bytes, as text; "N/A" when it cannot be read.
     */
    public static String getTotalMemory(Context context) {
        if (context == null) {
            return "N/A";
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return "N/A";
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem > 0 ? String.valueOf(memoryInfo.totalMem) : "N/A";
    }
}
