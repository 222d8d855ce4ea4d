/*
 * Static readers of device facts, each asked on its own with no shared state: the board name from
 * Build, the core count from the runtime, the max CPU frequency from sysfs, free RAM from
 * ActivityManager, and free space on the data partition.
 */
package com.kwai.video.ksmediaplayerkit.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device's board, CPU, free memory and free storage; -1 where a value can't be read.
 */
public class DeviceUtils {

    public static String getBoardPlatform() {
        return Build.BOARD;
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** In kHz, from the first core's cpufreq. */
    public static long getCpuMaxFrequency() {
        // A missing file, an empty file (readLine gives null, so trim throws) or a non-number all
        // end in the catch and give -1.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the system service there is nothing to read, so the result is -1.
        if (am == null) {
            return -1;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    public static long getAvailableRom() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return -1;
        }
    }
}
