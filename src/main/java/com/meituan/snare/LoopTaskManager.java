/*
 * Runs repeating tasks on one named single-thread scheduler: each task runs at once, then again
 * delayMillis after each run that returns true. The futures map keeps the latest future per task
 * so that cancelLoop can stop it.
 */
package com.meituan.snare;

import com.meituan.android.common.metricx.helpers.ScheduleRunnableDelegate;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class LoopTaskManager {
    private static final String THREAD_NAME = "snare_loop_task";
    private static final LoopTaskManager INSTANCE = new LoopTaskManager();
    final private ScheduledExecutorService executor;
    final private ConcurrentHashMap<LoopTask, ScheduledFuture<?>> futures;

    /**
     * Returning false ends the loop and removes the task's entry.
     */
    interface LoopTask {
        boolean run();
    }

    private LoopTaskManager() {
        executor = Jarvis.newSingleThreadScheduledExecutor(THREAD_NAME);
        futures = new ConcurrentHashMap<>(16);
    }

    public static LoopTaskManager getInstance() {
        return INSTANCE;
    }

    void scheduleLoop(final long delayMillis, final LoopTask task) {
        final Runnable loopRunnable = new Runnable() {
            @Override
            public void run() {
                // Rescheduling from inside run gives a fixed delay measured from the end of each
                // run, and replaces the map entry with the new future.
                if (task.run()) {
                    ScheduledFuture<?> future = executor.schedule(
                            new ScheduleRunnableDelegate(this), delayMillis, TimeUnit.MILLISECONDS);
                    futures.put(task, future);
                } else {
                    cancelLoop(task);
                }
            }
        };
        ScheduledFuture<?> future = executor.schedule(new ScheduleRunnableDelegate(loopRunnable),
                0, TimeUnit.MILLISECONDS);
        futures.put(task, future);
    }

    void cancelLoop(LoopTask task) {
        ScheduledFuture<?> future = futures.get(task);
        if (future != null) {
            // Cancelling with true may interrupt a run in progress; the entry is removed even when
            // no future was stored.
            future.cancel(true);
        }
        futures.remove(task);
    }

}
