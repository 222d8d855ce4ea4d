/*
 * Offers three dispatch paths. Work can run on the main thread, inline when the caller is already
 * there and otherwise posted to a main-looper Handler. It can run on a lazily created cached pool
 * named "MSI". Or it can go to the nested Serialized executor, whose single thread runs tasks one
 * at a time in submission order.
 */
package com.meituan.msi.util;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MSIExecutors {
    private static ExecutorService cachedExecutor;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The whole method is synchronized on the class, and a runnable that is already on the main
     * thread runs inline before this call returns.
     */
    public synchronized static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }

        mainHandler.post(runnable);
    }

    public synchronized static void executeAsync(Runnable runnable) {
        // Lazy creation is guarded by the class lock of the synchronized method, so only one pool
        // is ever created.
        if (cachedExecutor == null) {
            cachedExecutor = Jarvis.newCachedThreadPool("MSI");
        }
        cachedExecutor.submit(runnable);
    }

    public synchronized static Handler getMainHandler() {
        return mainHandler;
    }

    public static class Serialized {
        private static volatile ThreadPoolExecutor serialExecutor;

        private static ExecutorService getExecutor() {
            if (serialExecutor == null) {
                synchronized (Serialized.class) {
                    if (serialExecutor == null) {
                        // One core thread, one maximum thread and an unbounded queue give strict
                        // FIFO, one-task-at-a-time execution. The thread's 5-second keep-alive
                        // starts once the queue is empty.
                        serialExecutor = Jarvis.newThreadPoolExecutor(
                                "msi-Serialized",
                                1,
                                1,
                                5L, TimeUnit.SECONDS,
                                new LinkedBlockingQueue());
                        // 核心线程空闲销毁
                        serialExecutor.allowCoreThreadTimeOut(true);
                    }
                }
            }

            return serialExecutor;
        }

        public static void shutdown() {
            // shutdown lets already queued tasks finish. Nulling the field makes the next execute
            // build a fresh executor.
            if (serialExecutor != null) {
                serialExecutor.shutdown();
                serialExecutor = null;
            }
        }

        public static void execute(Runnable runnable) {
            getExecutor().submit(runnable);
        }
    }
}
