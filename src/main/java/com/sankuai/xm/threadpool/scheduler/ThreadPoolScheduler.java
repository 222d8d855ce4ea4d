package com.sankuai.xm.threadpool.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's worker pool: jobs run off the calling thread, on daemon threads named by job type.
 */
public class ThreadPoolScheduler {
    private static final ThreadPoolScheduler INSTANCE = new ThreadPoolScheduler();

    private final AtomicInteger count = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "xm-pool-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private final java.util.concurrent.ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "xm-pool-timer");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPoolScheduler getInstance() {
        return INSTANCE;
    }

    /** Runs the job on the main (UI) thread, after what is queued there. */
    public void runOnUiThread(Runnable runnable) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs the job on a pool thread; type names the kind of job (for example 32, network).
     */
    public void execute(int type, Runnable runnable) {
        executor.execute(runnable);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /** Runs the job on a pool thread; type and priority name the kind of job. */
    public void submit(int type, int priority, Runnable runnable) {
        executor.execute(runnable);
    }

    /** Runs the job on a pool thread after delay milliseconds. */
    public void executeDelayed(Runnable runnable, long delay) {
        timer.schedule(() -> executor.execute(runnable), Math.max(0, delay), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs the task on a pool thread after delay milliseconds; type names the kind of job. */
    public void schedule(int type, Runnable task, long delay) {
        executeDelayed(task, delay);
    }
}
