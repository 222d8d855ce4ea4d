/*
 * Creates threads and executors through the Jarvis library under prefixed names. When Jarvis
 * returns null, it falls back to the matching java.util.concurrent factory or ThreadPoolExecutor
 * constructor with the same arguments. Every factory method follows one pattern: build the name
 * with getPoolName or getThreadName, then pick the Jarvis overload with or without a ThreadFactory
 * depending on whether one was passed. On null it picks the JDK overload the same way. The class
 * keeps no state.
 */
package com.sankuai.xm.threadpool;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池Jarvis代理类，Jarvis创建失败时回退到JDK的默认实现
 */
public class ThreadProxy {
    /**
     * Prepended by getPoolName to every executor name; for example "io" becomes "xm_p_io".
     */
    public static final String POOL_PREFIX = "xm_p_";

    /**
     * Prepended by getThreadName to the names given to newThread.
     */
    public static final String THREAD_PREFIX = "xm_t_";

    public static final String PREFIX = "xm_";

    /**
     * 根据传入的name生成线程对象
     * @param name 线程对象名称
     * @param runnable runnable
     * @return thread生成的线程
     */
    public static Thread newThread(String name, Runnable runnable) {
        String threadName = getThreadName(name);
        // A null result here is the only trigger for the JDK fallback below.
        Thread thread = Jarvis.newThread(threadName, runnable);
        if (thread == null) {
            // The JDK thread is named with setName after construction, so it carries the same
            // prefixed name the Jarvis call received.
            thread =  new Thread(runnable);
            thread.setName(threadName);
        }
        return thread;
    }


    public static ExecutorService newSingleThreadExecutor(String name, ThreadFactory threadFactory) {
        String poolName = getPoolName(name);
        ExecutorService executorService = null;
        // A null factory selects the overload without one rather than passing null on, both here
        // and in the fallback below.
        if (threadFactory == null) {
            executorService = Jarvis.newSingleThreadExecutor(poolName);
        } else {
            executorService = Jarvis.newSingleThreadExecutor(poolName, threadFactory);
        }
        if (executorService == null) {
            // The JDK fallback never receives poolName, so its threads get the factory's names or
            // the JDK default names.
            if (threadFactory == null) {
                executorService = Executors.newSingleThreadExecutor();
            } else {
                executorService = Executors.newSingleThreadExecutor(threadFactory);
            }
        }
        return executorService;
    }

    /**
     * On the JDK path, Executors.newFixedThreadPool throws IllegalArgumentException when size is
     * zero or less.
     */
    public static ExecutorService newFixedThreadPool(String name, int size, ThreadFactory threadFactory) {
        String poolName = getPoolName(name);
        ExecutorService executorService = null;
        if (threadFactory == null) {
            executorService = Jarvis.newFixedThreadPool(poolName, size);
        } else {
            executorService = Jarvis.newFixedThreadPool(poolName, size, threadFactory);
        }
        if (executorService == null) {
            if (threadFactory == null) {
                executorService = Executors.newFixedThreadPool(size);
            } else {
                executorService = Executors.newFixedThreadPool(size, threadFactory);
            }
        }
        return executorService;
    }

    /**
     * Same Jarvis-then-JDK selection as above, for a pool that grows with demand.
     */
    public static ExecutorService newCachedThreadPool(String name, ThreadFactory threadFactory) {
        String poolName = getPoolName(name);
        ExecutorService executorService = null;
        if (threadFactory == null) {
            executorService = Jarvis.newCachedThreadPool(poolName);
        } else {
            executorService = Jarvis.newCachedThreadPool(poolName, threadFactory);
        }
        if (executorService == null) {
            if (threadFactory == null) {
                executorService = Executors.newCachedThreadPool();
            } else {
                executorService = Executors.newCachedThreadPool(threadFactory);
            }
        }
        return executorService;
    }

    /**
     * Same Jarvis-then-JDK selection as above; the result also supports delayed and periodic
     * scheduling.
     */
    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name, ThreadFactory threadFactory) {
        String poolName = getPoolName(name);
        ScheduledExecutorService executorService = null;
        if (threadFactory == null) {
            executorService = Jarvis.newSingleThreadScheduledExecutor(poolName);
        } else {
            executorService = Jarvis.newSingleThreadScheduledExecutor(poolName, threadFactory);
        }
        if (executorService == null) {
            if (threadFactory == null) {
                executorService = Executors.newSingleThreadScheduledExecutor();
            } else {
                executorService = Executors.newSingleThreadScheduledExecutor(threadFactory);
            }
        }
        return executorService;
    }

    /**
     * On the JDK path, a negative corePoolSize makes the executor constructor throw
     * IllegalArgumentException.
     */
    public static ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize, ThreadFactory threadFactory) {
        String poolName = getPoolName(name);
        ScheduledExecutorService executorService = null;
        if (threadFactory == null) {
            executorService = Jarvis.newScheduledThreadPool(poolName, corePoolSize);
        } else {
            executorService = Jarvis.newScheduledThreadPool(poolName, corePoolSize, threadFactory);
        }
        if (executorService == null) {
            if (threadFactory == null) {
                executorService = Executors.newScheduledThreadPool(corePoolSize);
            } else {
                executorService = Executors.newScheduledThreadPool(corePoolSize, threadFactory);
            }
        }
        return executorService;
    }


    /**
     * The caller's workQueue becomes the queue of whichever executor is built. On the JDK path,
     * the constructor throws IllegalArgumentException for corePoolSize below 0, maximumPoolSize
     * below 1 or below corePoolSize, or a negative keepAliveTime, and throws NullPointerException
     * for a null workQueue.
     */
    public static ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                                           BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        String poolName = getPoolName(name);
        ThreadPoolExecutor threadPoolExecutor = null;
        if (threadFactory == null) {
            threadPoolExecutor = Jarvis.newThreadPoolExecutor(poolName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        } else {
            threadPoolExecutor = Jarvis.newThreadPoolExecutor(poolName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }
        if (threadPoolExecutor == null) {
            if (threadFactory == null) {
                threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
            } else {
                threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
            }
        }
        return threadPoolExecutor;
    }

    /**
     * No null check: a null name yields "xm_p_null" through string concatenation.
     */
    public static String getPoolName(String poolName) {
        return POOL_PREFIX + poolName;
    }

    /**
     * Likewise, a null name yields "xm_t_null".
     */
    public static String getThreadName(String threadName) {
        return THREAD_PREFIX + threadName;
    }
}
