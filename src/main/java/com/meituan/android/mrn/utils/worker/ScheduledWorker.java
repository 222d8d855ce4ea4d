/*
 * Runs Worker tasks on a ScheduledExecutorService, either a one-thread pool it creates from a name
 * or one the caller passes in. Delayed and immediate tasks both move onto the scheduler thread
 * before the inherited runTask or executeTask handles them, and release shuts the scheduler down
 * only when this instance created it.
 */
package com.meituan.android.mrn.utils.worker;

import androidx.annotation.NonNull;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledWorker extends Worker {

    private final ScheduledExecutorService scheduler;
    /**
     * True only for the name constructor, so release never shuts down a scheduler that callers may
     * share.
     */
    private final boolean ownsScheduler;

    public ScheduledWorker(String name) {
        this.scheduler = Jarvis.newScheduledThreadPool(name, 1);
        ownsScheduler = true;
    }

    @Override
    public void release() {
        super.release();
        if (ownsScheduler) {
            scheduler.shutdown();
        }
    }

    public ScheduledWorker(@NonNull ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
        ownsScheduler = false;
    }

    @Override
    public void scheduleDelayed(@NonNull final Task task, long delayMills) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        }, delayMills, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void executeTask(final Task task) {
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                // Calls the inherited implementation rather than this override; calling the
                // override would post the task again forever instead of running it.
                ScheduledWorker.super.executeTask(task);
            }
        });
    }
}
