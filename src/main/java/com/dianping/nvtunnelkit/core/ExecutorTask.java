/*
 * Runs each task through a wrapper that first clears the task's own entries and then runs it on
 * the one shared thread. pending maps each task to its latest scheduled run, and older maps any
 * earlier runs of that task that are still scheduled, so remove can cancel all of them; both maps
 * change only under the pending lock.
 */
package com.dianping.nvtunnelkit.core;

import java.util.Iterator;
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
    private final Map<Future<?>, Runnable> older = new ConcurrentHashMap<>();

    public static ExecutorTask getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        postDelayed(task, 0);
    }

    public void postDelayed(final Runnable task, long delayMs) {
        synchronized (pending) {
            // The wrapper needs its own future, which exists only once schedule returns; holding
            // the pending lock here makes even a zero-delay run wait until self[0] and the map
            // entry are set.
            final Future<?>[] self = new Future<?>[1];
            self[0] = executor.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (pending) {
                        // If the task was posted again in the meantime, the newer run's entry is
                        // left in place.
                        if (pending.get(task) == self[0]) {
                            pending.remove(task);
                        }
                        older.remove(self[0]);
                    }
                    task.run();
                }
            }, delayMs, TimeUnit.MILLISECONDS);
            // Posting a task that is already pending keeps both runs scheduled; the earlier future
            // moves to older.
            Future<?> previous = pending.put(task, self[0]);
            if (previous != null) {
                older.put(previous, task);
            }
        }
    }

    public void remove(Runnable task) {
        synchronized (pending) {
            Future<?> future = pending.remove(task);
            if (future != null) {
                // cancel(false) lets a run that has already started finish.
                future.cancel(false);
            }
            for (Iterator<Map.Entry<Future<?>, Runnable>> it = older.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Future<?>, Runnable> entry = it.next();
                if (entry.getValue().equals(task)) {
                    entry.getKey().cancel(false);
                    it.remove();
                }
            }
        }
    }

    public void cancel(Runnable task) {
        remove(task);
    }
}
