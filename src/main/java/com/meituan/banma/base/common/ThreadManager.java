/*
 * Central place for running work on or off the main thread. It offers a shared scheduled pool for
 * short and delayed tasks, one lazily started "file_io" HandlerThread for serial file work, and
 * the main Looper's Handler. In debug mode every post or execute method wraps the task in
 * WrapRunnable so slow tasks get logged and toasted; otherwise the task passes through unchanged.
 * newSerialExecutor builds executors that run tasks one at a time on the same shared pool.
 */
package com.meituan.banma.base.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.utils.BmToast;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {
    private final static String TAG = "ThreadManager";
    private static final String THREAD_NAME = "file_io";
    /**
     * volatile so the double-checked creation in getFileIoHandler publishes a fully built Handler
     * to other threads.
     */
    private static volatile Handler fileIoHandler;
    private static final int SLOW_TASK_MS = 300;
    private static final int VERY_SLOW_TASK_MS = 6000;
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 6;
    private static HandlerThread fileIoThread;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Pool threads are numbered from 1: "AsyncTask #1", "AsyncTask #2", and so on.
            return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };
    private static ScheduledThreadPoolExecutor shortExecutor = createExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, threadFactory);
    /**
     * Captured on whichever thread first loads this class; isMainThread compares against it, not
     * against the main Looper's thread.
     */
    private static Thread mainThread = Thread.currentThread();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute3(Runnable runnable) {
        if (CommonAgent.isDebugMode()) {
            shortExecutor.execute(new WrapRunnable(runnable));
        } else {
            shortExecutor.execute(runnable);
        }
    }

    public static void schedule(Runnable runnable, long timeoutMill) {
        if (CommonAgent.isDebugMode()) {
            runnable = new WrapRunnable(runnable);
        }
        // The delay is in milliseconds; the debug wrapper is applied before scheduling, so its
        // timing covers only the run, not the wait.
        shortExecutor.schedule(runnable, timeoutMill, TimeUnit.MILLISECONDS);
    }

    public static void postToFileIo(final Runnable runnable) {
        if (CommonAgent.isDebugMode()) {
            getFileIoHandler().post(new WrapRunnable(runnable));
        } else {
            getFileIoHandler().post(runnable);
        }
    }

    public static void postToMain(final Runnable runnable) {
        if (CommonAgent.isDebugMode()) {
            getMainHandler().post(new WrapRunnable(runnable));
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void postToMainDelayed(final Runnable runnable, long delay) {
        if (CommonAgent.isDebugMode()) {
            getMainHandler().postDelayed(new WrapRunnable(runnable), delay);
        } else {
            getMainHandler().postDelayed(runnable, delay);
        }
    }

    /**
     * 调试模式下统计任务耗时，超时时弹出提示
     */
    private static class WrapRunnable implements Runnable {

        private Runnable task;

        public WrapRunnable(Runnable orgTask) {
            this.task = orgTask;
        }

        // 匿名内部类任务取外部类名，否则取任务自身类名
        private String getTaskName() {
            // Non-static inner and anonymous classes hold their enclosing instance in a field
            // named this$0. When it exists, the enclosing class name is reported; otherwise the
            // lookup throws and the task's own class name is used.
            String name;
            try {
                Field field = task.getClass().getDeclaredField("this$0");
                field.setAccessible(true);
                Object object = field.get(task);
                name = object.getClass().getName();
            } catch (Exception e) {
                name = task.getClass().getName();
            }
            return name;
        }

        @Override
        public void run() {
            if (task != null) {
                long start = SystemClock.elapsedRealtime();
                // If the task throws, the exception propagates before any timing is logged.
                task.run();
                long spend = SystemClock.elapsedRealtime() - start;
                LogUtils.logDebug(TAG, getTaskName() + " cost: " + spend);
                // The threshold depends on the thread: over 300 ms on the main thread, or over
                // 6000 ms elsewhere, shows a long toast. For example, a 450 ms task toasts on the
                // main thread but is only logged elsewhere.
                if (isMainThread()) {
                    if (spend > SLOW_TASK_MS) {
                        if (CommonAgent.isDebugMode()) {
                            BmToast.showLongToast(getTaskName() + "耗时超过 " + SLOW_TASK_MS + " ms, 需要优化");
                        }
                    }
                } else {
                    if (spend > VERY_SLOW_TASK_MS) {
                        if (CommonAgent.isDebugMode()) {
                            BmToast.showLongToast(getTaskName() + "耗时超过 " + VERY_SLOW_TASK_MS + " ms, 请检查代码逻辑");
                        }
                    }
                }
            }
        }
    }

    public static Handler getFileIoHandler() {
        // Double-checked locking: the unsynchronized read keeps later calls cheap, and the second
        // check inside the lock stops two racing callers from starting two threads.
        if (fileIoHandler == null) {
            synchronized (ThreadManager.class) {
                if (fileIoHandler == null) {
                    fileIoThread = new HandlerThread(THREAD_NAME);
                    fileIoThread.start();
                    fileIoHandler = new Handler(fileIoThread.getLooper());
                }
            }
        }
        return fileIoHandler;
    }

    private static ScheduledThreadPoolExecutor createExecutor(int coreSize, int maxSize, ThreadFactory tf) {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(coreSize, tf);
        executor.setMaximumPoolSize(maxSize);
        // A one-second keep-alive lets threads above the core count of 4 end soon after they go
        // idle.
        executor.setKeepAliveTime(1L, TimeUnit.SECONDS);
        // Rejections become a RejectedExecutionException that names the task's enclosing class
        // when there is one, found the same way as in WrapRunnable.
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                String outterName;
                try {
                    Field field = r.getClass().getDeclaredField("this$0");
                    field.setAccessible(true);
                    outterName = field.get(r).getClass().getName();
                } catch (Exception e) {
                    outterName = r.getClass().getName();
                }
                throw new RejectedExecutionException("Task " + outterName + " rejected from " + executor.toString());
            }
        });
        return executor;
    }

    public static ScheduledExecutorService getExecutor() {
        return shortExecutor;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * 按提交顺序在线程池中逐个执行任务
     */
    private static class SerialExecutor implements Executor {
        final Queue<Runnable> tasks = new LinkedList<>();
        /**
         * The task currently handed to the pool; null means nothing is running, which lets the
         * next submit restart the chain.
         */
        Runnable active;

        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                shortExecutor.execute(active);
            }
        }

        @Override
        public synchronized void execute(final Runnable task) {
            // Each task is wrapped so that finishing it pulls the next one, even when it throws.
            // Submitting A then B queues both and runs A at once; B goes to the pool only when A
            // ends.
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Only a submit into an idle executor starts the chain; later ones wait in the queue.
            if (active == null) {
                scheduleNext();
            }
        }
    }

    public static Executor newSerialExecutor() {
        return new SerialExecutor();
    }
}
