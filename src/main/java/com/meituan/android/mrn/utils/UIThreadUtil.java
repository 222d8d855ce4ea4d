package com.meituan.android.mrn.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread through one shared Handler, so a posted Runnable can also be
 * removed again.
 */
public final class UIThreadUtil {

    private static volatile Handler sMainHandler;

    private UIThreadUtil() {
    }

    private static Handler getMainHandler() {
        if (sMainHandler == null) {
            synchronized (UIThreadUtil.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs after the caller.
     */
    public static void runOnUiThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Drops the runnable if it has not run yet.
     */
    public static void removeOnUiThread(Runnable runnable) {
        if (runnable != null) {
            getMainHandler().removeCallbacks(runnable);
        }
    }
}
