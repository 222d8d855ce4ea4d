/*
 * Runs render tasks on a shared, lazily built thread pool and lets each submitting thread wait for
 * its own batch. Batches are keyed by the submitting thread's name: submit records a Future and a
 * completion service under that name, and waitingFinish takes as many completions as Futures were
 * recorded, then empties the batch. The pool is built on the first submit with the corePoolSize
 * current then, so config only changes the pool size if it is called before that. A size of zero
 * runs tasks inline instead.
 */
package com.dianping.picasso;

import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PicassoExecutor {
    private static final String PICASSO_EXECUTOR = "PicassoRenderExecutor";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private ThreadPoolExecutor RENDER_EXECUTOR;
    private ConcurrentHashMap<String, List<Future<Integer>>> mapFutureTask = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ExecutorCompletionService<Integer>> map_completion_service = new ConcurrentHashMap<>();

    private class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;

        /**
         * Each task is wrapped so its finally block schedules the next one, so tasks run one at a
         * time in offer order even when a task throws.
         */
        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // The chain is only started when nothing is active; otherwise the running task's
            // finally picks up the new one.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                RENDER_EXECUTOR.execute(mActive);
            }
        }
    }

    public static PicassoExecutor getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (null == sInstance) {
            synchronized (PicassoExecutor.class) {
                if (null == sInstance) {
                    sInstance = new PicassoExecutor();
                }
            }
        }
        return sInstance;
    }

    private static volatile PicassoExecutor sInstance;

    private PicassoExecutor() {
    }

    private int corePoolSize = defaultPoolSize();

    /**
     * A negative value restores the default; zero makes submit run tasks on the caller.
     */
    public void config(int config) {
        if (config >= 0) {
            corePoolSize = config;
        } else {
            corePoolSize = defaultPoolSize();
        }
    }

    public void submit(Callable<Integer> task) {
        synchronized (this) {
            if (null == RENDER_EXECUTOR) {
                RENDER_EXECUTOR = Jarvis.newThreadPoolExecutor(
                        PICASSO_EXECUTOR,
                        corePoolSize,
                        CPU_COUNT * 2 + 1,
                        30L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(128));
            }
        }
        // Threads that share a name share one batch.
        String key = Thread.currentThread().getName();
        List<Future<Integer>> futures = mapFutureTask.get(key);
        if (null == futures) {
            futures = new ArrayList<>();
            mapFutureTask.put(key, futures);
        }

        ExecutorCompletionService<Integer> completionService = map_completion_service.get(key);
        if (null == completionService) {
            completionService = new ExecutorCompletionService<Integer>(RENDER_EXECUTOR);
            map_completion_service.put(key, completionService);
        }
        // With a pool size of zero no Future is recorded, so waitingFinish returns at once; any
        // exception from the task is printed and swallowed.
        if (corePoolSize > 0){
            futures.add(completionService.submit(task));
        } else {
            try {
                task.call();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void waitingFinish() {
        String key = Thread.currentThread().getName();
        List<Future<Integer>> futures = mapFutureTask.get(key);
        if (null == futures || futures.size() == 0) {
            return;
        }
        ExecutorCompletionService<Integer> completionService = map_completion_service.get(key);
        if (null == completionService) {
            return;
        }
        // take blocks until each of count tasks completes. A failed task makes get throw, which
        // ends the loop before the rest are awaited.
        int count = futures.size();
        try {
            for (int i = 0; i < count; i++) {
                Future<Integer> future = completionService.take();
                if (future != null) {
                    future.get();
                } else {
                    futures.clear();
                    return;
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing the list and dropping the completion service means the thread's next submit
            // starts a fresh batch.
            futures.clear();
            map_completion_service.remove(key, completionService);
        }
    }

    public static int defaultPoolSize() {
        // For example 1 CPU gives 1, 2 CPUs give max(2, min(1, 4)) = 2, and 8 CPUs give max(2,
        // min(7, 4)) = 4.
        if (CPU_COUNT == 1) {
            return CPU_COUNT;
        } else {
            return Math.max(2, Math.min(CPU_COUNT - 1, 4));
        }
    }

    public void reset() {
        corePoolSize = defaultPoolSize();
    }

}
