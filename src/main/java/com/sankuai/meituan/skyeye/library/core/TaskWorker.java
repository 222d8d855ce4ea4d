/*
 * Keeps one lazily created worker that runs monitoring tasks on a single named thread. getInstance
 * builds the TaskWorkerImpl with double-checked locking, and once createExecutor has run it also
 * marks the instance activated. Tasks given to execute before createExecutor are dropped, so
 * createExecutor must come first for any work to run.
 */
package com.sankuai.meituan.skyeye.library.core;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

abstract class TaskWorker {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TaskWorkerImpl instance;

    static TaskWorkerImpl getInstance() {
        if (instance == null) {
            synchronized (TaskWorker.class) {
                if (instance == null) {
                    instance = new TaskWorkerImpl();
                }
            }
        }
        // Activation only happens here, after the executor exists; a call made before
        // createExecutor leaves activated false.
        if (!instance.activated && instance.executorCreated) {
            instance.activate();
        }
        return instance;
    }

    public abstract void execute(Runnable runnable);

    /**
     * 持有单线程线程池，用于执行监控任务
     */
    protected static final class TaskWorkerImpl extends TaskWorker {

        private static final String threadName = "skyeye-business-monitor";

        private ExecutorService executor;
        public boolean executorCreated = false;
        public volatile boolean activated = false;

        @Override
        public void execute(Runnable runnable) {
            // With no executor yet, the runnable is discarded rather than queued.
            if (executor != null) {
                executor.execute(runnable);
            }
        }

        public void createExecutor() {
            // Each call makes a new single-thread executor and replaces the stored reference.
            executor = Jarvis.newSingleThreadExecutor(threadName);
            executorCreated = true;
        }

        private TaskWorkerImpl() {
        }

        public void activate() {
            this.activated = true;
        }

    }

}
