package com.meituan.metrics.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Device facts used by the metrics: CPU cores and the CPU's highest frequency.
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
}
