/*
 * Runs, schedules and cancels tasks on the main thread through one static Handler bound to the
 * main looper. Because the handler is shared, removing callbacks affects tasks posted by any
 * caller of this class.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /*主线程运行*/
    public static void runOnUiThread(Runnable runnable) {
        // isCurrentThread needs API 23, so older devices always post, even from the main thread,
        // which runs the task later instead of inline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Looper.getMainLooper().isCurrentThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /*主线程运行*/
    public static void runOnMainThreadDelayed(Runnable runnable, long delayTimeMills) {
        mainHandler.postDelayed(runnable, delayTimeMills);
    }

    /**
     * 将指定的runnable从主线程中取出
     *
     * @param runnable 要移除的任务
     */
    public static void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * 将handler中全部的runnable移除
     */
    public static void removeAllCallbacks() {
        // A null token removes every pending callback and message on this shared handler.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
