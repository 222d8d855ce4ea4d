/*
 * Runs or schedules work on the Android main thread through one lazily created Handler bound to
 * the main Looper. The handler is built once under a class lock and shared through a volatile
 * field. runOnMainThread runs work at once when the caller is already on the main thread and posts
 * it otherwise.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread 线程相关的工具类
 */
public final class ThreadUtil {
    private static volatile Handler mainHandler;

    private static Handler mainHandler() {
        if (mainHandler == null) {
            synchronized (ThreadUtil.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == mainHandler().getLooper().getThread();
    }

    public static void post(Runnable runnable){
        postDelayed(runnable, 0L);
    }

    public static void postDelayed(Runnable runnable,  long delay) {
        mainHandler().postDelayed(runnable, delay);
    }

    public static void removeCallbacks(Runnable runnable){
        // Reads the field directly instead of creating the handler: if no handler exists yet,
        // nothing was ever posted, so there is nothing to remove.
        Handler handler = mainHandler;
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMainThreadDelayed(runnable, 0L);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }
        // A negative delay is clamped to zero, so it takes the immediate path.
        if (delay < 0L) {
            delay = 0L;
        }
        // Running inline keeps the work in order with the calling code on the main thread; a
        // positive delay is always posted, even when the caller is on the main thread.
        if (isMainThread() && delay == 0L) {
            runnable.run();
        } else {
            postDelayed(runnable, delay);
        }
    }

    private ThreadUtil() {
    }
}
