package com.meituan.metrics.common;

import android.app.ApplicationExitInfo;
import android.os.Debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, for this process, what the metrics read more than once: the system's exit record of each
 * earlier process (by its pid), the last memory snapshot taken, and the last thermal status and
 * battery level and temperature (degrees Celsius) the system told of.
 */
public final class GlobalKeeper {

    public static volatile int thermalStatus = -1;
    public static volatile int batteryLevel = -1;
    public static volatile int batteryTemperature = -1;

    private static final Map<Integer, ApplicationExitInfo> exitInfos = new ConcurrentHashMap<>();
    private static volatile Debug.MemoryInfo memoryInfo;

    private GlobalKeeper() {
    }

    public static void putExitInfo(int pid, ApplicationExitInfo exitInfo) {
        if (exitInfo != null) {
            exitInfos.put(pid, exitInfo);
        }
    }

    public static ApplicationExitInfo getExitInfo(int pid) {
        return exitInfos.get(pid);
    }

    public static void putMemoryInfo(Debug.MemoryInfo info) {
        memoryInfo = info;
    }

    /**
     * A new snapshot of this process's memory, kept as the last one.
     */
    public static Debug.MemoryInfo getMemoryInfo() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        memoryInfo = info;
        return info;
    }
}
