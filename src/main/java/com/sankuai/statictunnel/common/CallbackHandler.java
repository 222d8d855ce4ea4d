/*
 * Runs task listener callbacks on one shared thread pool instead of on the calling thread. The
 * pool is built once from the config given to the first getInstance call. Each notify method wraps
 * a single listener call in a Runnable and hands it to the pool, so the caller returns at once and
 * the listener runs later on a pool thread. A null listener is accepted: the Runnable is still
 * queued and does nothing. With more than one pool thread, callbacks queued for the same listener
 * can run at the same time and need not finish in the order they were queued.
 */
package com.sankuai.statictunnel.common;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.download.TaskResult;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CallbackHandler {


    private final static String TAG = "CommonCallbackHandler";

    private final ThreadPoolExecutor executor;


    /**
     * singleton instance
     */
    private static volatile CallbackHandler instance;


    /**
     * @see CallbackHandler#getInstance(TunnelConfig)
     */
    private CallbackHandler(final TunnelConfig config) {

        // Core and maximum sizes are both this value, so the pool never grows past it; extra
        // callbacks wait in the unbounded LinkedBlockingQueue.
        int maxDispatchParallelCount = config.dispatcherMaxConcurrent;

        if (config.isUseJarvis()) {

            // The Jarvis factory gets the same sizes, keep-alive and unbounded queue as the plain
            // pool below; it also takes a pool name, and the plain pool instead uses a custom
            // ThreadFactory.
            executor = Jarvis.newThreadPoolExecutor(
                    "st_dispatcher_jarvis",
                    maxDispatchParallelCount,
                    maxDispatchParallelCount,
                    60,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>()
            );

        } else {
            executor = new ThreadPoolExecutor(
                    maxDispatchParallelCount,
                    maxDispatchParallelCount,
                    60,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        private AtomicInteger threadCounter = new AtomicInteger(0);

                        @Override
                        public Thread newThread(Runnable r) {
                            final String name = "st_dispatcher#";
                            // Threads are numbered from 1 in this pool, e.g. st_dispatcher#1 then
                            // st_dispatcher#2; the AtomicInteger keeps the numbers unique when
                            // threads are created concurrently.
                            return new Thread(r, name + threadCounter.incrementAndGet());
                        }
                    }
            );
        }

        // Core threads also end after 60 idle seconds, so an idle pool holds no threads and the
        // next execute starts a new one.
        executor.allowCoreThreadTimeOut(true);
    }


    /**
     * @return singleton instance
     */
    public static CallbackHandler getInstance(TunnelConfig config) {
        // Double-checked locking on the volatile field means only the first call builds the
        // handler; the config passed to every later call is ignored.
        if (instance == null) {
            synchronized (CallbackHandler.class) {
                if (instance == null) {
                    instance = new CallbackHandler(config);
                }
            }
        }
        return instance;
    }


    /**
     * Notify task failed.
     *
     * @param taskListener task listener
     * @param taskResult   task result
     */
    public void notifyFailure(TaskListener taskListener, TaskResult taskResult) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the pool thread when the Runnable executes, not when it
                // is queued.
                if (taskListener != null) {
                    taskListener.onFailure(taskResult);
                }
            }
        });
    }


    /**
     * Notify task progress.
     *
     * @param taskListener task listener
     * @param total        total progress
     * @param cur          current progress
     */
    public void notifyProgress(TaskListener taskListener, final long total, final int cur) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (taskListener != null) {
                    taskListener.onProgress(total, cur);
                }
            }
        });
    }


    /**
     * Notify task start.
     *
     * @param taskListener task listener
     */
    public void notifyStart(TaskListener taskListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (taskListener != null) {
                    taskListener.onStart();
                }
            }
        });
    }


    /**
     * Notify task success.
     *
     * @param taskListener task listener
     * @param taskResult   task result
     */
    public void notifySuccess(TaskListener taskListener, TaskResult taskResult) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (taskListener != null) {
                    taskListener.onSuccess(taskResult);
                }
            }
        });
    }

}
