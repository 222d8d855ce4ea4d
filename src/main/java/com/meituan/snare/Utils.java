package com.meituan.snare;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The detail sections of a crash report.
 */
final class Utils {

    private Utils() {
    }

    /**
     * Whether the path names a file in a folder that exists.
     */
    static boolean isValidPath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File parent = new File(path).getParentFile();
        return parent != null && parent.isDirectory();
    }

    /**
     * The MRN JS details as JSON; "" when there are none.
     */
    static String formatMrnJsDetails(Map<String, Object> mrnInfo) {
        if (mrnInfo == null || mrnInfo.isEmpty()) {
            return "";
        }
        return new JSONObject(mrnInfo).toString();
    }

    /**
     * The process's memory lines (Vm*) of /proc/<pid>/status and the Java heap's figures.
     */
    static String getMemoryInfo(int pid) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Vm")) {
                    sb.append(line).append('\n');
                }
            }
        } catch (Exception ignored) {
            // left out
        }
        Runtime runtime = Runtime.getRuntime();
        sb.append("JavaHeapMax: ").append(runtime.maxMemory()).append('\n');
        sb.append("JavaHeapTotal: ").append(runtime.totalMemory()).append('\n');
        sb.append("JavaHeapFree: ").append(runtime.freeMemory()).append('\n');
        return sb.toString();
    }

    /**
     * The number of open file descriptors and what each points to.
     */
    static String getFdInfo(int pid) {
        File[] fds = new File("/proc/" + pid + "/fd").listFiles();
        if (fds == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("count: ").append(fds.length).append('\n');
        for (File fd : fds) {
            String target;
            try {
                target = fd.getCanonicalPath();
            } catch (Exception e) {
                target = "?";
            }
            sb.append(fd.getName()).append(" -> ").append(target).append('\n');
        }
        return sb.toString();
    }

    /**
     * The stacks of the threads other than the crashed one whose names match one of the patterns
     * (all threads when there are none).
     */
    static String getOtherThreadsInfo(Thread crashed, String[] filter) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == crashed || !matches(thread.getName(), filter)) {
                continue;
            }
            sb.append('"').append(thread.getName()).append("\" tid=").append(thread.getId())
                    .append(' ').append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                sb.append("    at ").append(element).append('\n');
            }
        }
        return sb.toString();
    }

    private static boolean matches(String name, String[] filter) {
        if (filter == null || filter.length == 0) {
            return true;
        }
        for (String pattern : filter) {
            if (Pattern.matches(pattern, name)) {
                return true;
            }
        }
        return false;
    }
}
