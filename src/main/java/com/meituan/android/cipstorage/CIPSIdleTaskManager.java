package com.meituan.android.cipstorage;

import com.meituan.android.cipstorage.utils.Logger;
import com.meituan.android.cipstoragemetrics.FileMetrics;

import java.util.Arrays;
import java.util.List;

/**
 * Runs the storage's cleaning and report tasks when the app's main thread is idle, each no more
 * often than its interval, on the runtime's background thread. The time of each task's last run
 * is kept in the metrics channel. After them the storage metrics report, when one is due.
 */
public final class CIPSIdleTaskManager {

    private static final String TAG = "CIPSIdleTaskManager";
    private static final String CHANNEL = "mtplatform_cipsMetrics";
    private static final String LAST_RUN_PREFIX = "idle_task_last_";

    private static volatile CIPSIdleTaskManager instance;

    private final List<IdleTask> tasks = Arrays.asList(
            new CIPSZombieCleanTask(),
            new CIPSLRUCleanTask(),
            new CIPSCacheCleanTask(),
            new CIPSStorageOwnerTask(),
            new CIPSBigFileReportTask(),
            new CIPSUnusedReportTask());

    private boolean started;

    public static CIPSIdleTaskManager getInstance() {
        if (instance == null) {
            synchronized (CIPSIdleTaskManager.class) {
                if (instance == null) {
                    instance = new CIPSIdleTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Schedules one pass of the due tasks for the next idle moment of the main thread.
     */
    public synchronized void init() {
        final ICIPRuntime runtime = CIPSMetricsContext.runtime;
        if (started || runtime == null) {
            return;
        }
        started = true;
        runtime.postIdle(new Runnable() {
            @Override
            public void run() {
                runDueTasks();
            }
        });
    }

    void runDueTasks() {
        final ICIPSStrategyController controller = CIPSMetricsContext.strategyController;
        if (controller == null || !controller.isAutoCleanEnabled()) {
            return;
        }
        final CIPStorageCenter storage = CIPStorageCenter.instance(CIPSMetricsContext.appContext, CHANNEL);
        final long now = System.currentTimeMillis() / 1000;
        for (IdleTask task : tasks) {
            if (!task.isAvailable(controller)) {
                continue;
            }
            final String key = LAST_RUN_PREFIX + task.getTaskName();
            final long lastRun = storage.getLong(key, 0);
            if (Math.abs(now - lastRun) < task.getIntervalSeconds(controller)) {
                continue;
            }
            storage.setLong(key, now);
            try {
                task.execute(controller);
                Logger.getInstance().logJoined(TAG, "done", task.getTaskName());
            } catch (Throwable e) {
                Logger.getInstance().logJoined(TAG, "stopped", task.getTaskName(), e);
            }
        }
        FileMetrics.reportIfDue();
    }

    /**
     * One task that the manager runs when the app is idle.
     */
    abstract static class IdleTask {

        private static final long DEFAULT_INTERVAL_SECONDS = 24 * 60 * 60;

        abstract boolean isAvailable(ICIPSStrategyController controller);

        abstract void execute(ICIPSStrategyController controller);

        abstract String getTaskName();

        /**
         * Called on each of a task's sub-tasks before any of them runs; nothing to do by default.
         */
        void prepare() {
        }

        protected long getIntervalSeconds(ICIPSStrategyController controller) {
            return DEFAULT_INTERVAL_SECONDS;
        }

        /**
         * Stops a running task (by throwing) once the current strategy no longer allows it.
         */
        final void checkControllerAvailable() {
            final ICIPSStrategyController controller = CIPSMetricsContext.strategyController;
            if (controller == null || !controller.isAutoCleanEnabled() || !isAvailable(controller)) {
                throw new CIPRuntimeException((short) 1, getTaskName() + " stopped");
            }
        }
    }
}
