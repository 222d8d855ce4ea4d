package com.meituan.snare;

import com.meituan.metrics.util.FileUtils;

import org.json.JSONObject;

/**
 * What Snare's crash handler reads of the system: the load averages and free memory, and the
 * architecture this process runs on.
 */
public final class NativeCrashHandler {

    private NativeCrashHandler() {
    }

    /**
     * The system's state as JSON: "loadAvg1", "loadAvg5", "loadAvg15" (from /proc/loadavg) and
     * "freeKb" (MemFree of /proc/meminfo, as text); a value that can't be read is left out.
     */
    public static String sysInfo() {
        final JSONObject json = new JSONObject();
        FileUtils.readLines("/proc/loadavg", new FileUtils.LineVisitor() {
            @Override
            public boolean visit(String line) {
                String[] parts = line.trim().split("\\s+");
                String[] keys = {"loadAvg1", "loadAvg5", "loadAvg15"};
                for (int i = 0; i < keys.length && i < parts.length; i++) {
                    try {
                        json.put(keys[i], Double.parseDouble(parts[i]));
                    } catch (Exception ignored) {
                        // left out
                    }
                }
                return false;
            }
        });
        FileUtils.readLines("/proc/meminfo", new FileUtils.LineVisitor() {
            @Override
            public boolean visit(String line) {
                if (!line.startsWith("MemFree:")) {
                    return true;
                }
                try {
                    json.put("freeKb", line.substring("MemFree:".length()).replace("kB", "").trim());
                } catch (Exception ignored) {
                    // left out
                }
                return false;
            }
        });
        return json.toString();
    }

    /**
     * The architecture of this process's runtime, e.g. "aarch64".
     */
    public static String aarch() {
        return System.getProperty("os.arch");
    }
}
