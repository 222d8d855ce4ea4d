/*
 * Holds one process-wide set of metrics threads, built on the first getInstance call: two started
 * looper threads, a handler bound to the first looper, and a single-threaded executor on a daemon
 * thread. Work given to post and postDelayed runs on the first looper, while execute and submit
 * run tasks one at a time, in submission order, on the executor's thread.
 */
package com.meituan.metrics.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The metrics threads: a looper for timeouts and posted work, a second looper for the laggy
 * reports, and a single worker for storage and reporting tasks.
 */
public final class ThreadManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile ThreadManager instance;

    private final HandlerThread looperThread;
    private final HandlerThread workThread;
    private final Handler handler;
    private final ExecutorService executor;

    private ThreadManager() {
        looperThread = new HandlerThread("metrics-looper");
        looperThread.start();
        workThread = new HandlerThread("metrics-work");
        workThread.start();
        // The threads are started first: HandlerThread.getLooper waits for a started thread to
        // prepare its looper, but returns null for one never started.
        handler = new Handler(looperThread.getLooper());
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "metrics-executor");
            // A daemon thread does not keep the JVM alive at exit.
            t.setDaemon(true);
            return t;
        });
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    public Looper getLooper() {
        return looperThread.getLooper();
    }

    public Looper getWorkLooper() {
        return workThread.getLooper();
    }

    public void execute(Runnable runnable) {
        // A null task is dropped here without error.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    public Future<?> submit(Runnable runnable) {
        // Unlike execute, a null task is passed on, where ExecutorService.submit throws
        // NullPointerException; the Future lets the caller wait for the task or cancel it.
        return executor.submit(runnable);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
