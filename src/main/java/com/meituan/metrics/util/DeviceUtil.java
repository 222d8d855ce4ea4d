package com.meituan.metrics.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Device facts used by the metrics: CPU cores, the CPU's highest frequency, and the device level
 * worked out from them and the memory.
 */
public final class DeviceUtil {

    /**
     * How capable the device is, from worst to best; UN_KNOW when it cannot be told.
     */
    public enum LEVEL {
        UN_KNOW, BAD, LOW, MIDDLE, HIGH, BEST
    }

    private static final long GB = 1024L * 1024L * 1024L;

    private static volatile LEVEL deviceLevel;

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
     * Highest maximum frequency over all cores, in kHz, as cpufreq reports it; 0 when no core
     * reports one.
     */
    public static long getCpuMaxFreq() {
        long max = 0;
        int cores = getCpuCoreCount();
        for (int i = 0; i < cores; i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!file.canRead()) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine();
                if (line != null) {
                    max = Math.max(max, Long.parseLong(line.trim()));
                }
            } catch (IOException | NumberFormatException e) {
                // this core gives no value
            }
        }
        return max;
    }

    /**
     * The device level from total memory, CPU cores and the highest CPU frequency; worked out once.
     */
    public static LEVEL getDeviceLevel(Context context) {
        LEVEL level = deviceLevel;
        if (level != null) {
            return level;
        }
        long totalMem = 0;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                totalMem = info.totalMem;
            }
        }
        if (totalMem <= 0) {
            return LEVEL.UN_KNOW;
        }
        int cores = getCpuCoreCount();
        long maxFreqKHz = getCpuMaxFreq();
        if (totalMem <= GB || cores <= 2) {
            level = LEVEL.BAD;
        } else if (totalMem <= 2 * GB || cores <= 4) {
            level = LEVEL.LOW;
        } else if (totalMem <= 4 * GB || (maxFreqKHz > 0 && maxFreqKHz < 2000000L)) {
            level = LEVEL.MIDDLE;
        } else if (totalMem <= 6 * GB) {
            level = LEVEL.HIGH;
        } else {
            level = LEVEL.BEST;
        }
        deviceLevel = level;
        return level;
    }
}
