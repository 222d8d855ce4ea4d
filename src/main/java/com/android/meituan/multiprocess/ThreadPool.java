/*
 * Runs submitted tasks on a shared scheduled pool of three threads, created on first use; null
 * tasks are ignored.
 */
package com.android.meituan.multiprocess;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

public class ThreadPool {

    private static final int POOL_SIZE = 3;

    private static ExecutorService executor;


    public static void execute(Runnable r) {
        if (r == null) {
            return;
        }
        ExecutorService executor = getExecutor();
        if (executor != null) {
            executor.execute(r);
        }
    }

    /**
     * Builds the pool under the class lock on first use, so concurrent first calls end up sharing
     * one pool.
     */
    static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ThreadPool.class) {
                if (executor == null) {
                    executor = Jarvis.newScheduledThreadPool("IPC-InvokerThread", POOL_SIZE);
                }
            }
        }
        return executor;
    }
}
