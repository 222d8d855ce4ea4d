package com.meituan.metrics.sampler.cpu;

import android.os.Process;
import android.os.SystemClock;

/**
 * From API 26 /proc/stat is closed to apps, so the process's own cpu time is set against the
 * wall time that passed on all cores.
 */
class CpuUsageProviderV26Plus implements ICpuUsageProvider {

    private long prevCpuTime;
    private long prevRealTime;
    private final int cores = Math.max(1, Runtime.getRuntime().availableProcessors());

    /**
     * The first call only stores the baselines and returns 0, as does a call in the same
     * millisecond as the last.
     */
    @Override
    public double getCpuUsage() throws Throwable {
        long cpuTime = Process.getElapsedCpuTime();
        long realTime = SystemClock.elapsedRealtime();
        double cpuRate = 0;
        if (prevRealTime != 0) {
            long realDelta = realTime - prevRealTime;
            if (realDelta <= 0) {
                return 0;
            }
            cpuRate = 100d * (cpuTime - prevCpuTime) / (realDelta * cores);
        }
        prevCpuTime = cpuTime;
        prevRealTime = realTime;
        return cpuRate;
    }
}
