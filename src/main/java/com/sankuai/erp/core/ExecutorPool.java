/*
 * Shared pool for SafeRunnable tasks. initialize creates it only when no active pool exists,
 * execute silently drops tasks while the pool is inactive or the task is null, and shutdown stops
 * it with shutdownNow.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.utils.CommonUtils;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorPool {
    private static ThreadPoolExecutor executor;

    public static void execute(SafeRunnable safeRunnable) {
        if (safeRunnable != null && CommonUtils.isThreadPoolActive(executor)) {
            executor.execute(safeRunnable);
        }
    }

    static void initialize() {
        if (CommonUtils.isThreadPoolActive(executor)) {
            return;
        }
        // Five core threads and up to 2000 in total; extra threads idle for 10 s end. The
        // SynchronousQueue hands each task straight to a thread, and once 2000 are busy
        // DiscardPolicy drops new tasks without an error.
        executor = new ThreadPoolExecutor(5, 2000, 10, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),//线程和任务一一对应
                new CustomThreadFactory("ExecutorPool"),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    static void shutdown() {
        if (CommonUtils.isThreadPoolActive(executor)) {
            executor.shutdownNow();
        }
    }
}
