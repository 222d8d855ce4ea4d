package com.dianping.nvtunnelkit.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The tunnel kit's background thread: a task runs now or after a delay, and a task not yet run
 * can be taken back.
 */
public class ExecutorTask {
    private static final ExecutorTask INSTANCE = new ExecutorTask();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<Runnable, Future<?>> pending = new ConcurrentHashMap<>();

    public static ExecutorTask getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        postDelayed(task, 0);
    }

    public void postDelayed(final Runnable task, long delayMs) {
        pending.put(task, executor.schedule(new Runnable() {
            @Override
            public void run() {
                pending.remove(task);
                task.run();
            }
        }, delayMs, TimeUnit.MILLISECONDS));
    }

    public void remove(Runnable task) {
        Future<?> future = pending.remove(task);
        if (future != null) {
            future.cancel(false);
        }
    }

    public void cancel(Runnable task) {
        remove(task);
    }
}
