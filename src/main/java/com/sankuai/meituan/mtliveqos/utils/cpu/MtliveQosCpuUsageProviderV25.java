/*
 * Works out the system and the own-process CPU rate, as a percentage of the total jiffies of all
 * CPUs in /proc/stat between two calls. Both methods read the aggregate line through readCpu, but
 * each keeps its own baseline, so calling one does not shorten the other's interval. Because the
 * process's jiffies are divided by the total of every core, a process that keeps one of eight
 * cores fully busy reads about 12.5, not 100.
 */
package com.sankuai.meituan.mtliveqos.utils.cpu;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Below Android O: rates from the jiffies in /proc/stat and /proc/self/stat, as the share of the
 * time since the previous call (the first call reads 0).
 */
public class MtliveQosCpuUsageProviderV25 implements IMtliveQosCupUsedRate {
    private static final String TAG = "MtliveQosCpuUsageV25";

    /**
     * Baselines of the system rate, taken from the previous getSystemCpuRate; 0 until its first
     * reading.
     */
    private long lastTotal;
    private long lastIdle;
    /**
     * Separate baselines for the process rate.
     */
    private long lastTotalForProcess;
    private long lastProcess;

    MtliveQosCpuUsageProviderV25() {
    }

    @Override
    public float getSystemCpuRate() {
        long[] cpu = readCpu();
        if (cpu == null) {
            return 0;
        }
        // Example: totals 1000 then 1400 and idle 800 then 1100 give a total of 400 and idle of
        // 300, so the rate is (400 - 300) * 100 / 400 = 25.
        long total = cpu[0] - lastTotal;
        long idle = cpu[1] - lastIdle;
        // A zero baseline marks the first reading, which only stores the counters.
        boolean first = lastTotal == 0;
        lastTotal = cpu[0];
        lastIdle = cpu[1];
        // The total <= 0 check avoids dividing by zero when the counters have not moved between
        // calls.
        return first || total <= 0 ? 0 : (total - idle) * 100f / total;
    }

    @Override
    public float getProcessCpuRate() {
        long[] cpu = readCpu();
        String line = readLine("/proc/self/stat");
        if (cpu == null || line == null) {
            return 0;
        }
        // The command name in parentheses may hold spaces, so the split starts after the last ')';
        // the +2 skips it and the following space, making fields[0] the state (field 3), so
        // fields[k] is field k + 3.
        String[] fields = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
        // Index 14 (cstime) needs at least 15 fields.
        if (fields.length < 15) {
            return 0;
        }
        // utime, stime, cutime, cstime: fields 14 to 17 of the whole line
        long process = Long.parseLong(fields[11]) + Long.parseLong(fields[12])
                + Long.parseLong(fields[13]) + Long.parseLong(fields[14]);
        long total = cpu[0] - lastTotalForProcess;
        long used = process - lastProcess;
        boolean first = lastTotalForProcess == 0;
        lastTotalForProcess = cpu[0];
        lastProcess = process;
        // Example: 40 process jiffies over a total of 400 give 40 * 100 / 400 = 10.
        return first || total <= 0 ? 0 : used * 100f / total;
    }

    /** Total and idle jiffies from the "cpu" line of /proc/stat, or null when unreadable. */
    private long[] readCpu() {
        String line = readLine("/proc/stat");
        if (line == null || !line.startsWith("cpu")) {
            return null;
        }
        // The aggregate line reads "cpu user nice system idle iowait ...", so fields[4] is idle
        // and the loop sums every time column into the total.
        String[] fields = line.trim().split("\\s+");
        if (fields.length < 5) {
            return null;
        }
        long total = 0;
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        return new long[]{total, Long.parseLong(fields[4])};
    }

    /**
     * Only the first line is read; a failure is logged and gives null, and the reader is closed on
     * every path.
     */
    private String readLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "readLine: " + path, e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
