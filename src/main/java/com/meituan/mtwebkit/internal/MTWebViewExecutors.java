/*
 * Holds one process-wide cached thread pool and a Handler bound to the main looper. submit runs
 * work on the pool, postToMainThread queues work on the main thread, and addIdleHandler2 registers
 * an idle handler on the main message queue.
 */
package com.meituan.mtwebkit.internal;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class MTWebViewExecutors {
    private static ExecutorService executor = null;
    private static final String threadPoolName = "MTWebView-ThreadPool";

    /**
     * Below API 23 the main queue is only reachable from the main thread itself.
     */
    public void addIdleHandler2(final MessageQueue.IdleHandler idleHandler) {
        // Looper.getQueue exists only from API 23 (M), so on older devices the registration is
        // posted and done from inside the main thread through Looper.myQueue.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Looper.myQueue().addIdleHandler(idleHandler);
                }
            });
        } else {
            Looper.getMainLooper().getQueue().addIdleHandler(idleHandler);
        }
    }

    private MTWebViewExecutors() {
        // The pool lives in a static field but is assigned here, so it stays null until
        // getInstance is first called.
        executor = Jarvis.newCachedThreadPool(threadPoolName);
    }

    /**
     * The holder is initialised on the first getInstance call, so the constructor runs once and
     * builds the pool lazily.
     */
    private static class ExecutorsHolder {
        static final MTWebViewExecutors instance = new MTWebViewExecutors();
    }

    public static MTWebViewExecutors getInstance() {
        return ExecutorsHolder.instance;
    }

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }
}
