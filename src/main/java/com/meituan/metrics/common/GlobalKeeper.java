package com.meituan.metrics.common;

import android.app.ApplicationExitInfo;
import android.os.Debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, for this process, what the metrics read more than once: the system's exit record of each
 * earlier process (by its pid), and the last memory snapshot taken.
 */
public final class GlobalKeeper {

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

    public static Debug.MemoryInfo getMemoryInfo() {
        return memoryInfo;
    }
}
