/*
 * Runs background work on one shared single-thread executor, so tasks from every InnerTask run in
 * submission order. Shutting down any handle stops the shared executor for all handles, and the
 * next createTask builds a new one.
 */
package com.meituan.sankuai.navisdk.infrastructure;

import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.ShaodwMapDelegate;

import java.util.concurrent.ExecutorService;

/**
 * @Desc 通用线程处理机制
 */
public class TaskDispatcher {

    /**
     * volatile so that the double-checked creation in getExecutor makes the new executor visible
     * to other threads.
     */
    private static volatile ExecutorService executor;

    /**
     * Lazily creates one shared single-thread executor for all tasks, and creates it again after
     * it has been shut down.
     */
    static ExecutorService getExecutor() {
        if (null == executor || executor.isShutdown()) {
            synchronized (TaskDispatcher.class) {
                if (null == executor || executor.isShutdown()) {
                    executor = JarvisProxy.newSingleThreadExecutor("BackgroundTask");
                }
            }
        }
        return executor;
    }

    public static InnerTask createTask() {
        return new InnerTask();
    }

    public static class InnerTask {
        /**
         * Captured once, so after a shutdown this handle keeps the stopped executor, which no
         * longer accepts new tasks.
         */
        private final ExecutorService executor = TaskDispatcher.getExecutor();

        public InnerTask execute(Runnable runnable) {
            executor.execute(runnable);
            return this;
        }

        public InnerTask shutdown() {
            executor.shutdown();
            return this;
        }


        /**
         * The runnable reaches the UI thread only after earlier queued background tasks finish,
         * because the hand-off itself waits in the executor queue.
         */
        public InnerTask postToUiThread(Runnable runnable) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ShaodwMapDelegate.runOnUiThread(runnable);
                }
            });
            return this;
        }

    }
}
