/*
 * Watches for main-thread freezes. start posts blockerChecker to the main Handler, and each run
 * stamps lastMsgTime and reposts it one second later. At the same time, freezeWatcher wakes every
 * 2 s and, when that stamp is older than the threshold, writes timing and debug details into the
 * Stage prefs for the next process to read. stop sets a flag that ends both loops. start and stop
 * each take effect once, and the watcher thread cannot be restarted. runSafely and runDelayed run
 * work on fresh threads.
 */
package com.meituan.metrics;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public class Task {
    private static boolean debugEnabled;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile boolean started = false;
    private static volatile boolean stopped = false;
    private static AtomicLong lastMsgTime = new AtomicLong(0);
    public static final int CHECK_INTERVAL = 1000;
    private static long freezeThresholdMillis = 5000;
    private static boolean traceDumped = false;
    private static long lastTimerTime = 0L;
    private static int sleepCount = 0;
    private static long startTime = 0L;
    private static int uiCount = 0;

    private static void debugLog(String msg) {
        if (debugEnabled) {
            System.out.println("LD Task:\t\t" + msg);
        }
    }

    /**
     * Each call starts a new thread; Throwables are printed and not rethrown.
     */
    public static void runSafely(final Runnable task) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable th) {
                    System.out.println(Log.getStackTraceString(th));
                }
            }
        };
        new Thread(wrapper).start();
    }

    public static void runDelayed(final Runnable task, long delay) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                Task.runSafely(task);
            }
        };
        mainHandler.postDelayed(wrapper, delay);
    }

    /**
     * Reposts itself, so lastMsgTime advances only while the main looper is processing messages.
     */
    private static final Runnable blockerChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (stopped) {
                    return;
                }
                lastMsgTime.set(System.currentTimeMillis());
                mainHandler.postDelayed(blockerChecker, CHECK_INTERVAL);
                uiCount++;
                logBlocker("Blocker Checker");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    static void logBlocker(String msg) {
        debugLog(msg);
    }

    private static final Thread freezeWatcher = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!stopped) {
                try {
                    lastTimerTime = System.currentTimeMillis();
                    Thread.sleep(2000);
                    long nowTimer = System.currentTimeMillis();
                    // A freeze needs all of these. The sleep must last 1500–2500 ms, which
                    // excludes device suspend. Time since start must be at most
                    // sleepCount*2000+1000; sleepCount is incremented only when the first two
                    // checks pass, so on the third counted pass the limit is 7000 ms. The stamp's
                    // age must be above the threshold and under 30 s.
                    long timeRange = 500;
                    //timer真实执行，没有deepSleep；主线程消息超过阈值未更新且不超过30s视为卡死
                    if (nowTimer - lastTimerTime >= (2000 - timeRange) && nowTimer - lastTimerTime <= (2000 + timeRange)
                            && (nowTimer - startTime) <= (++sleepCount * CHECK_INTERVAL * 2 + CHECK_INTERVAL)
                            && (nowTimer - lastMsgTime.get()) > freezeThresholdMillis
                            && (nowTimer - lastMsgTime.get()) < 30000) {
                        SharedPreferences preferences = LaunchDefender.getInstance().getEnv().stageInstance().getPreferences();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("timer_update_time", nowTimer);
                        editor.putLong("msg_post_time", lastMsgTime.get());
                        editor.putString("freeze_debug", "sleepCount:" + sleepCount + ", uiCount:" + uiCount +
                                ", post_offset:" + (lastMsgTime.get() - startTime) + ", check_offset:" +
                                (nowTimer - startTime));
                        boolean enableTrace = preferences.getInt("enable_trace", 0) == 1;
                        // The main-thread stack is captured at most once per process.
                        if (enableTrace && !traceDumped) {
                            editor.putString("exception_str", Utils.getMainThreadStack());
                            traceDumped = true;
                        }
                        editor.commit();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    });

    /**
     * A stored freeze_threshold_millis is used as is, while the default gets 1000 added; both are
     * floored at 5000. For example, a default of 3000 gives 5000 and a default of 6000 gives 7000.
     */
    public static void start() {
        try {
            if (started) {
                return;
            }
            started = true;
            debugEnabled = LaunchDefender.getInstance().isDebug();

            freezeThresholdMillis = LaunchDefender.getInstance().getEnv().stageInstance().getPreferences()
                    .getLong("freeze_threshold_millis", LaunchDefender.getInstance().getEnv().defaultConfig().freezeThresholdMillis() + 1000);
            freezeThresholdMillis = Math.max(freezeThresholdMillis, 5000);
            freezeWatcher.start();

            startTime = System.currentTimeMillis();
            lastMsgTime.set(startTime);
            mainHandler.postDelayed(blockerChecker, CHECK_INTERVAL);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    /**
     * Removes the pending checker. The watcher sees the flag and exits within about 2 s.
     */
    public static void stop() {
        try {
            if (stopped) {
                return;
            }
            stopped = true;
            mainHandler.removeCallbacks(blockerChecker);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
