// The work engine's task executor: one serial background thread for database bookkeeping.
package com.sankuai.saas.foundation.offline.workmanager.impl;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One daemon thread, so tasks run one at a time in submission order and the thread does not keep
 * the JVM from exiting.
 */
public final class WorkTaskExecutor {

    private final ScheduledExecutorService mBackgroundExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "offline-work-task");
        thread.setDaemon(true);
        return thread;
    });

    public void executeOnBackgroundThread(Runnable runnable) {
        mBackgroundExecutor.execute(runnable);
    }

    /**
     * The delayed task shares the same single thread, so a long task still running at the due time
     * delays it further.
     */
    public void executeOnBackgroundThread(Runnable runnable, long delayMillis) {
        mBackgroundExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
