/*
 * Turns the device level from the metrics DeviceUtil into a numeric score and reports total RAM in
 * bytes. The RAM value is cached process-wide on success, and negative codes mark a null context
 * or a failure. The class also checks whether the app is built debuggable.
 */
package com.meituan.msi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.VisibleForTesting;

import com.meituan.metrics.util.DeviceUtil;

public class MsiDeviceUtil {
    private static final int HIGH_SCORE = 90;      // 高端机分数
    private static final int MIDDLE_SCORE = 50;    // 中端机分数
    private static final int LOW_SCORE = 10;       // 低端机分数
    private static final int UNKNOWN_SCORE = -1;   // 未知机型

    public static int getDeviceScore(Context context) {
        DeviceUtil.LEVEL level = DeviceUtil.getDeviceLevel(context);

        // Example: LOW maps to 10. Any level other than HIGH, MIDDLE or LOW maps to -1.
        switch (level) {
            case HIGH:
                return HIGH_SCORE;
            case MIDDLE:
                return MIDDLE_SCORE;
            case LOW:
                return LOW_SCORE;
            default:
                return UNKNOWN_SCORE;
        }
    }

    /**
     * 内存大小未知
     */
    @VisibleForTesting
    static final long UNKNOWN_MEMORY_SIZE = -1;

    /**
     * 缓存的总内存大小
     */
    @VisibleForTesting
    static long cachedTotalMemory = UNKNOWN_MEMORY_SIZE;

    /**
     * 获得系统总内存
     *
     * @param context Context
     * @return 系统总内存，单位字节；context 为空返回 -2，获取失败返回 -3
     */
    public static long getTotalMemory(Context context) {
        // Only a positive value counts as cached, so failure codes and zero are read again on the
        // next call.
        if (cachedTotalMemory > 0) {
            return cachedTotalMemory;
        }

        if (context == null) {
            // A null context returns -2 only while nothing is cached; after one successful read,
            // the cached size is returned even for a null context.
            return -2;
        }

        long mem;
        try {
            android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
            ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // If the activity service is missing, this call throws inside the try and the method
            // returns -3.
            am.getMemoryInfo(memoryInfo);

            mem = memoryInfo.totalMem;
            cachedTotalMemory = mem;
        } catch (Exception e) {
            e.printStackTrace();
            mem = -3;
        }
        return mem;
    }

    public static boolean isDebuggable(Context context) {
        boolean result = false;
        try {
            // The debuggable bit is tested in the flags bitmask, and any exception, including a
            // null context, yields false.
            if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                result = true;
            }
        } catch (Exception ignored) { }
        return result;
    }
}
