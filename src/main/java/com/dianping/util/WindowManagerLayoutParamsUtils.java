/*
 * Sets a window type on WindowManager.LayoutParams, remapping the listed legacy system types to
 * the overlay type on Android 8.0 and above.
 */
package com.dianping.util;

import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * WindowManager.LayoutParams 相关工具类
 */
public class WindowManagerLayoutParamsUtils {

    /**
     * 在 android 8.0 及以上版本，将以下系统窗口类型统一替换为 TYPE_APPLICATION_OVERLAY (2038)
     */
    public static void applyWindowType(@NonNull WindowManager.LayoutParams params, int windowType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (windowType == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                    || windowType == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
                    || windowType == WindowManager.LayoutParams.TYPE_PHONE
                    || windowType == WindowManager.LayoutParams.TYPE_PRIORITY_PHONE
                    || windowType == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }

        // A null params makes the call a no-op; any type not in the list, or any type below 8.0,
        // is stored unchanged.
        if (params != null) {
            params.type = windowType;
        }
    }
}
