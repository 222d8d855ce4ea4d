/*
 * Builds text diagnostics about memory. It maps trim levels to readable names, collects the
 * device's low-memory-killer system properties, and formats one report of system memory, Java
 * heap, native heap and per-process memory. The report uses Debug.MemoryInfo statistics on M and
 * later, and the getProcessSummary table on older releases.
 */
package com.meituan.metrics.exitinfo;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import androidx.annotation.WorkerThread;

import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.common.GlobalKeeper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MemUtils {
    private static final String TAG = "MemUtils";
    /**
     * Byte counts are divided by this, truncating toward zero; for example, 3,758,096,384 bytes
     * becomes 3584.
     */
    private static final int MB = 1024 * 1024;
    /**
     * A right-aligned 21-character label followed by an 8-character value; the total row adds a
     * second label/value pair.
     */
    private static final String FORMAT_ROW = "%21s %8s\n";
    private static final String FORMAT_TOTAL_ROW = "%21s %8s %21s %8s\n";

    /**
     * Appends the raw level to the name; for example, 80 gives "trim_memory_complete_80", and an
     * unlisted 7 gives "unknown_7".
     */
    public static String getTrimLevelName(int level) {
        String name;
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                name = "trim_memory_running_moderate";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                name = "trim_memory_running_low";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                name = "trim_memory_running_critical";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                name = "trim_memory_ui_hidden";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                name = "trim_memory_background";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                name = "trim_memory_moderate";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                name = "trim_memory_complete";
                break;
            default:
                name = "unknown";
        }
        return name + "_" + level;
    }


    @WorkerThread
    public static List<String> getLmkProps() {
        List<String> result = new LinkedList<>();
        Process process = null;
        BufferedReader reader = null;

        try {
            process = Runtime.getRuntime().exec("/system/bin/getprop");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("lmk")) {
                    result.add(line);
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // On an I/O error or interrupt, the lines collected so far are still returned.
            Logger.getLogger().info(TAG, "getLmkProp err", e);
        } finally {
            IoUtils.closeQuietly(reader);
            if (process != null) {
                // Destroyed in finally so the child process does not outlive the call on error
                // paths.
                process.destroy();
            }
        }

        return result;
    }

    public static String getMemInfoSummary(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo sysMemoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(sysMemoryInfo);
        long totalMem = sysMemoryInfo.totalMem / MB;
        long availableMem = sysMemoryInfo.availMem / MB;

        long maxMem = Runtime.getRuntime().maxMemory() / MB;
        long totalMemAlloc = Runtime.getRuntime().totalMemory() / MB;
        long freeMemFromTotal = Runtime.getRuntime().freeMemory() / MB;

        // These three are raw byte counts and are converted to MB only when formatted.
        long nativeHeapSize = Debug.getNativeHeapSize();
        long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
        long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();

        String processMemoryInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            // The captured MemoryInfo is also kept in GlobalKeeper for other consumers.
            GlobalKeeper.putMemoryInfo(memoryInfo);
            processMemoryInfo = "\nDebug.MemoryInfo.getMemsoryStats: " + memoryInfo.getMemoryStats() +
                    "\nDebug.getRuntimeStats: " + Debug.getRuntimeStats();
        } else {
            processMemoryInfo = getProcessSummary();
        }

        // Debug.getPss is printed in KB with no line break after it; the process section that
        // follows supplies its own leading newline.
        String infoFormat = "-----sys mem info\n" +
                "ActivityManager.MemoryInfo.totalMem: %sM\n" +
                "ActivityManager.MemoryInfo.availMem: %sM\n" +
                "ActivityManager.MemoryInfo.threshold: %sM\n" +
                "ActivityManager.MemoryInfo.lowMemory: %s\n" +
                "-----proc java heap\n" +
                "Runtime.maxMemory: %sM\n" +
                "Runtime.totalMemory: %sM\n" +
                "Runtime.freeMemory: %sM\n" +
                "-----proc native heap\n" +
                "Debug.getNativeHeapSize: %sM\n" +
                "Debug.getNativeHeapAllocatedSize: %sM\n" +
                "Debug.getNativeHeapFreeSize: %sM\n" +
                "-----proc mem info\n" +
                "Debug.getPss: %s" +
                "%s";
        return String.format(infoFormat, totalMem, availableMem, sysMemoryInfo.threshold / MB, sysMemoryInfo.lowMemory,
                maxMem, totalMemAlloc, freeMemFromTotal,
                nativeHeapSize / MB, nativeHeapAllocatedSize / MB, nativeHeapFreeSize / MB,
                Debug.getPss(), processMemoryInfo);
    }

    /**
     * Builds a fixed-width PSS table. Each value is a memory stat string on M and later, and a
     * number derived from MemoryInfo fields before M. If an exception is thrown, the header rows
     * and any rows written so far are still returned.
     */
    static String getProcessSummary() {
        final StringBuilder summary = new StringBuilder();
        summary.append("\nProcess Summary (From: android.os.Debug.MemoryInfo)\n");
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        summary.append(String.format(Locale.US, FORMAT_ROW, "", "Pss(KB)"));
        summary.append(String.format(Locale.US, FORMAT_ROW, "", "------"));
        try {
            Debug.getMemoryInfo(memInfo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                summary.append(String.format(Locale.US, FORMAT_ROW, "Java Heap:", memInfo.getMemoryStat("summary.java-heap")));
                summary.append(String.format(Locale.US, FORMAT_ROW, "Native Heap:", memInfo.getMemoryStat("summary.native-heap")));
                summary.append(String.format(Locale.US, FORMAT_ROW, "Code:", memInfo.getMemoryStat("summary.code")));
                summary.append(String.format(Locale.US, FORMAT_ROW, "Stack:", memInfo.getMemoryStat("summary.stack")));
                summary.append(String.format(Locale.US, FORMAT_ROW, "Graphics:", memInfo.getMemoryStat("summary.graphics")));
                summary.append(String.format(Locale.US, FORMAT_ROW, "Private Other:", memInfo.getMemoryStat("summary.private-other")));
                summary.append(String.format(Locale.US, FORMAT_ROW, "System:", memInfo.getMemoryStat("summary.system")));
                summary.append(String.format(Locale.US, FORMAT_TOTAL_ROW, "TOTAL:", memInfo.getMemoryStat("summary.total-pss"), "TOTAL SWAP:", memInfo.getMemoryStat("summary.total-swap")));
            } else {
                // The "~ " prefix marks Java heap and other memory as approximated from private
                // dirty pages only.
                summary.append(String.format(Locale.US, FORMAT_ROW, "Java Heap:", "~ " + memInfo.dalvikPrivateDirty));
                summary.append(String.format(Locale.US, FORMAT_ROW, "Native Heap:", String.valueOf(memInfo.nativePrivateDirty)));
                summary.append(String.format(Locale.US, FORMAT_ROW, "Private Other:", "~ " + memInfo.otherPrivateDirty));
                // System is what remains of total PSS after private dirty and private clean
                // memory; for example, 50000 - 30000 - 5000 = 15000 KB.
                summary.append(String.format(Locale.US, FORMAT_ROW, "System:", String.valueOf(memInfo.getTotalPss() - memInfo.getTotalPrivateDirty() - memInfo.getTotalPrivateClean())));
                summary.append(String.format(Locale.US, FORMAT_ROW, "TOTAL:", String.valueOf(memInfo.getTotalPss())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return summary.toString();
    }

    private MemUtils() {
    }
}
