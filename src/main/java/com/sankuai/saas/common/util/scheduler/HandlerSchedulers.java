/*
 * A process-wide dispatcher that sends a runnable to either the main thread's handler or one
 * shared background AsyncHandlerThread, chosen by a HandlerType value. The main handler is made in
 * the constructor. The background thread is created and started only on the first ASYNC post, and
 * AsyncHandlerThread buffers work until its looper is ready, so a task posted right after start is
 * kept. Remove calls never create the thread. An unknown type makes the post methods return false
 * and the remove methods do nothing.
 */
package com.sankuai.saas.common.util.scheduler;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.saas.common.util.handler.SafeHandler;

/**
 * 主线程与异步线程的Handler调度器
 */
public class HandlerSchedulers {

    private final Handler mainHandler;

    /**
     * Volatile so the unlocked check in ensureAsyncThread sees a fully published thread created by
     * another caller.
     */
    private volatile AsyncHandlerThread asyncThread;

    /**
     * Double-checked locking: the common path reads the field without locking, and the
     * synchronized block makes two concurrent first callers start only one thread.
     */
    private void ensureAsyncThread() {
        if (asyncThread == null) {
            synchronized (this) {
                if (asyncThread == null) {
                    asyncThread = new AsyncHandlerThread("Async-Handler-Schedulers");
                    asyncThread.start();
                }
            }
        }
    }

    private HandlerSchedulers() {
        mainHandler = new SafeHandler(Looper.getMainLooper());
    }

    public static HandlerSchedulers getInstance() {
        return InnerHolder.instance;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches InnerHolder, and class
     * initialization makes that happen once across threads.
     */
    private static class InnerHolder {
        private static final HandlerSchedulers instance = new HandlerSchedulers();
    }

    public final boolean post(@HandlerType int type, Runnable r) {
        switch (type) {
            case HandlerType.ASYNC:
                ensureAsyncThread();
                return asyncThread.post(r);
            case HandlerType.MAIN:
                return mainHandler.post(r);
            default:
                return false;
        }
    }

    public final boolean postAtTime(@HandlerType int type, Runnable r, long uptimeMillis) {
        switch (type) {
            case HandlerType.ASYNC:
                ensureAsyncThread();
                return asyncThread.postAtTime(r, uptimeMillis);
            case HandlerType.MAIN:
                return mainHandler.postAtTime(r, uptimeMillis);
            default:
                return false;
        }
    }

    public final boolean postAtTimeWithToken(@HandlerType int type, Runnable r, Object token, long uptimeMillis) {
        switch (type) {
            case HandlerType.ASYNC:
                ensureAsyncThread();
                return asyncThread.postAtTimeWithToken(r, token, uptimeMillis);
            case HandlerType.MAIN:
                return mainHandler.postAtTime(r, token, uptimeMillis);
            default:
                return false;
        }
    }

    public final boolean postDelayed(@HandlerType int type, Runnable r, long delayMillis) {
        switch (type) {
            case HandlerType.ASYNC:
                ensureAsyncThread();
                return asyncThread.postDelayed(r, delayMillis);
            case HandlerType.MAIN:
                return mainHandler.postDelayed(r, delayMillis);
            default:
                return false;
        }
    }

    public final void removeCallbacks(@HandlerType int type, Runnable r) {
        switch (type) {
            case HandlerType.ASYNC:
                // If no ASYNC task was ever posted, the thread does not exist and nothing can be
                // pending.
                if (asyncThread != null) {
                    asyncThread.removeCallbacks(r);
                }
                break;
            case HandlerType.MAIN:
                mainHandler.removeCallbacks(r);
                break;
            default:
                break;
        }
    }

    public final void removeCallbacksWithToken(@HandlerType int type, Runnable r, Object token) {
        switch (type) {
            case HandlerType.ASYNC:
                if (asyncThread != null) {
                    asyncThread.removeCallbacksWithToken(r, token);
                }
                break;
            case HandlerType.MAIN:
                mainHandler.removeCallbacks(r, token);
                break;
            default:
                break;
        }
    }
}
