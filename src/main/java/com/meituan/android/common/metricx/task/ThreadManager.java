/*
 * Wraps one single-thread scheduled executor in a lazily created singleton and runs immediate,
 * delayed and fixed-rate work on it. getInstance both creates the instance and starts it, so every
 * caller of getInstance gets a started manager, even after stop. Each execute method checks the
 * started flag and the executor field, then stores the returned future. stop cancels that future
 * and shuts the executor down, and release also drops the singleton so that the next getInstance
 * builds a fresh one.
 */
package com.meituan.android.common.metricx.task;

import com.meituan.android.common.metricx.helpers.ScheduleRunnableDelegate;
import com.meituan.crashreporter.thread.Task;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public class ThreadManager {

    private ScheduledExecutorService executor;
    private ScheduledFuture<?> future;

    private volatile boolean started = false;

    private ThreadManager() {

    }

    private static volatile ThreadManager instance;

    /**
     * Double-checked locking on the volatile instance field means the constructor runs at most
     * once per instance lifetime, even when several threads race here.
     */
    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        if(!instance.started) {
            instance.start();
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.stop();
        }
        instance = null;
    }


    public void start() {
        if (started) {
            return;
        }
        //避免多线程调用导致的重复启动
        synchronized (this) {
            // The second check inside the lock stops two threads that both passed the unlocked
            // check from creating two executors.
            if(!started) {
                executor = Jarvis.newSingleThreadScheduledExecutor("ThreadManager");
                started = true;
            }
        }
    }


    /**
     * 执行一个立即的延迟。
     */
    public void executeTask(Task task) {
        //防止中途关闭
        if (!started)
            return;
        // The executor is copied to a local so that a concurrent stop cannot leave a null or
        // different executor between the check and the schedule call.
        ScheduledExecutorService executor = this.executor;
        if (executor == null)
            return;
        // Only the most recently scheduled future is kept, so stop cancels just that one task and
        // leaves earlier tasks to the executor's shutdown.
        future = executor.schedule(task, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * 执行一个立即的延迟。
     */
    public void executeRunnable(Runnable runnable) {

        if (!started)
            return;
        ScheduledExecutorService executor = this.executor;
        if (executor == null)
            return;
        future = executor.schedule(new ScheduleRunnableDelegate(runnable), 0, TimeUnit.MILLISECONDS);
    }

    public void executeDelayed(Runnable runnable, long delay) {
        if (!started)
            return;
        ScheduledExecutorService executor = this.executor;
        if (executor == null)
            return;
        future = executor.schedule(new ScheduleRunnableDelegate(runnable), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 延迟后按固定频率重复执行
     */
    public void scheduleRepeating(Task task, long delay, long interval) {
        if (!started)
            return;
        ScheduledExecutorService executor = this.executor;
        if (executor == null)
            return;
        // At fixed rate, runs start at delay, delay + interval, delay + 2 × interval and so on,
        // all in milliseconds, whatever each run takes.
        future = executor.scheduleAtFixedRate(task, delay, interval, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        // The flag is cleared first so that execute calls arriving during shutdown return early
        // instead of scheduling onto a closing executor.
        started = false;
        ScheduledFuture<?> future = this.future;
        if (future != null) {
            future.cancel(true);
        }
        ScheduledExecutorService executor = this.executor;
        if (executor != null) {
            executor.shutdown();
        }
    }
}
