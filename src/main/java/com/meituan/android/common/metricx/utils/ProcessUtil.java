package com.meituan.android.common.metricx.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Memory figures of a process, read from the kernel's /proc files.
 */
public final class ProcessUtil {

    private ProcessUtil() {
    }

    /**
     * The process's virtual memory size in KB (VmSize in /proc/&lt;pid&gt;/status), or -1 where it
     * can't be read.
     */
    public static int getMemoryUsage(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("VmSize:")) {
                    return Integer.parseInt(line.substring("VmSize:".length()).replace("kB", "").trim());
                }
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }
}
