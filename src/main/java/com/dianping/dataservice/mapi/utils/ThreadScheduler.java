package com.dianping.dataservice.mapi.utils;

import rx.Scheduler;
import rx.functions.Action0;

public class ThreadScheduler {

    /**
     * Runs the task once on the scheduler, then releases the worker it took.
     */
    public static void schedule(Scheduler scheduler, final Runnable task) {
        final Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                try {
                    task.run();
                } finally {
                    worker.unsubscribe();
                }
            }
        });
    }
}
