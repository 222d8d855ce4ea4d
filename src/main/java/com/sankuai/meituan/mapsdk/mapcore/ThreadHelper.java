/*
 * Routes thread and executor creation in the map core through Jarvis factory methods, so callers
 * don't construct Thread or pool classes themselves. Most methods forward their arguments
 * unchanged. The overload that takes a RejectedExecutionHandler but no ThreadFactory supplies a
 * DefaultThreadFactory named after the pool and delegates to the full overload.
 * DefaultThreadFactory numbers pools through a class-wide counter and threads through a
 * per-factory counter, and makes every thread non-daemon with normal priority.
 */
package com.sankuai.meituan.mapsdk.mapcore;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper类
 * 创建线程或线程池 线程工厂类
 * 替换java.lang.Thread或者java.util.concurrent.Executors、ThreadPoolExecutor等
 */

public class ThreadHelper {

    public static Thread newThread4(Runnable task, String threadName) {
        // The name comes first in this Jarvis call, while the group overloads pass group, task and
        // then name.
        return Jarvis.newThread(threadName, task);
    }

    public static Thread newThread3(ThreadGroup group, Runnable task, String threadName) {
        return Jarvis.newThread(group, task, threadName);
    }

    public static Thread newThread2(ThreadGroup group, Runnable task, String threadName, long stackSize) {
        // stackSize is forwarded as given.
        return Jarvis.newThread(group, task, threadName, stackSize);
    }

    public static Executor obtainExecutor() {
        return Jarvis.obtainExecutor();
    }

    public static Executor obtainSerialExecutor() {
        return Jarvis.obtainSerialExecutor();
    }

    public static Executor newSingleThreadExecutor(String threadName) {
        return Jarvis.newSingleThreadExecutor(threadName);
    }

    public static Executor newSingleThreadExecutor(String threadName, ThreadFactory threadFactory) {
        return Jarvis.newSingleThreadExecutor(threadName, threadFactory);
    }

    public static Executor newThreadPoolExecutor(String threadName, int corePoolSize, int maximumPoolSize,
                                                 long keepAliveTime, TimeUnit unit,
                                                 BlockingQueue<Runnable> workQueue) {
        return Jarvis.newThreadPoolExecutor(threadName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public static Executor newThreadPoolExecutor(String threadName, int corePoolSize, int maximumPoolSize,
                                                 long keepAliveTime, TimeUnit unit,
                                                 BlockingQueue<Runnable> workQueue,
                                                 ThreadFactory threadFactory) {
        return Jarvis.newThreadPoolExecutor(threadName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public static Executor newThreadPoolExecutor(String threadName, int corePoolSize, int maximumPoolSize,
                                                 long keepAliveTime, TimeUnit unit,
                                                 BlockingQueue<Runnable> workQueue,
                                                 RejectedExecutionHandler handler) {

        // The thread names carry the same threadName as the pool, for example
        // "mtmap_pool-tile-1-thread-1".
        return newThreadPoolExecutor(
                threadName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new DefaultThreadFactory(threadName),
                handler);
    }

    public static Executor newThreadPoolExecutor(String threadName, int corePoolSize, int maximumPoolSize,
                                                 long keepAliveTime, TimeUnit unit,
                                                 BlockingQueue<Runnable> workQueue,
                                                 ThreadFactory threadFactory,
                                                 RejectedExecutionHandler handler) {
        return Jarvis.newThreadPoolExecutor(
                threadName,
                corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit, workQueue,
                threadFactory,
                handler);
    }

    private static class DefaultThreadFactory implements ThreadFactory {

        /**
         * Static and shared by all factories, so each new factory takes the next pool number,
         * starting at 1.
         */
        private static final AtomicInteger poolCounter = new AtomicInteger(1);
        private final ThreadGroup group;
        /**
         * Kept per factory, so thread numbering restarts at 1 for each pool.
         */
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final String namePrefix;

        DefaultThreadFactory(String threadName) {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's group when one is installed, otherwise the group of the
            // thread that constructs the factory, not of the thread that later calls newThread.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // With threadName "tile" and a second factory, the prefix is
            // "mtmap_pool-tile-2-thread-", and that factory's third thread is
            // "mtmap_pool-tile-2-thread-3".
            namePrefix = "mtmap_pool"
                    + "-" + threadName
                    + "-" + poolCounter.getAndIncrement()
                    + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 means no stack size is requested, so the VM default applies.
            Thread t = new Thread(group, r,
                    namePrefix + threadCounter.getAndIncrement(),
                    0);
            // A new thread inherits daemon status and priority from the thread creating it; both
            // are reset here so that pool threads don't depend on the caller.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }


}
