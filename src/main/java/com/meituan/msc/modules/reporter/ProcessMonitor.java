package com.meituan.msc.modules.reporter;

import android.os.SystemClock;

/**
 * Watches the process's MSC activity: when the first perf event of the process began, and how
 * many have begun since.
 */
public class ProcessMonitor {
    private static volatile long firstPerfEventTime;
    private static int perfEventCount;

    public static synchronized void onPerfEventBegin() {
        if (perfEventCount == 0) {
            firstPerfEventTime = SystemClock.elapsedRealtime();
        }
        perfEventCount++;
    }
}
