/*
 * Static entry point for creating named threads, thread pools and scheduled executors, and for
 * obtaining shared executors. Every public method fetches the singleton from
 * JarvisManager.getInstance() and forwards its arguments unchanged, so all state lives in that
 * manager and this class holds none. Overloads that omit an optional argument pass null in its
 * place rather than choosing a default here, which leaves any fallback to the manager.
 */
package com.sankuai.android.jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Jarvis {

    /**
     * Private and empty, so the class cannot be instantiated and serves only as a holder of static
     * methods.
     */
    private Jarvis() {
    }

    /**
     * Deprecated; forwards to the manager's no-argument init and returns its boolean result as is.
     */
    @Deprecated
    public static boolean init() {
        return JarvisManager.getInstance().init();
    }

    /**
     * Hands the caller's config, such as a JarvisDefaultConfig or a subclass overriding its flags,
     * to the manager, and returns the manager's boolean result directly.
     */
    public static boolean init(JarvisConfig newConfig) {
        return JarvisManager.getInstance().init(newConfig);
    }

    /**
     * The name-only overload leaves priority and factory choice to the manager; the variant below
     * adds a JarvisThreadPriority.
     */
    public static ExecutorService newCachedThreadPool(String name) {
        return JarvisManager.getInstance().newCachedThreadPool(name);
    }

    public static ExecutorService newCachedThreadPool(String name, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newCachedThreadPool(name, priority);
    }

    /**
     * Forwards to a three-argument manager method with null as the last argument, so the caller's
     * ThreadFactory is passed along with no priority; the fixed, scheduled and single-thread
     * factory overloads below do the same.
     */
    public static ExecutorService newCachedThreadPool(String name, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newCachedThreadPool(name, threadFactory, null);
    }

    /**
     * nThreads is not checked here; any range check happens in the manager.
     */
    public static ExecutorService newFixedThreadPool(String name, int nThreads) {
        return JarvisManager.getInstance().newFixedThreadPool(name, nThreads);
    }

    public static ExecutorService newFixedThreadPool(String name, int nThreads, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newFixedThreadPool(name, nThreads, priority);
    }

    public static ExecutorService newFixedThreadPool(String name, int nThreads, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newFixedThreadPool(name, nThreads, threadFactory, null);
    }

    public static ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize) {
        return JarvisManager.getInstance().newScheduledThreadPool(name, corePoolSize);
    }

    public static ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newScheduledThreadPool(name, corePoolSize, priority);
    }

    public static ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newScheduledThreadPool(name, corePoolSize, threadFactory, null);
    }

    public static ExecutorService newSingleThreadExecutor(String name) {
        return JarvisManager.getInstance().newSingleThreadExecutor(name);
    }

    public static ExecutorService newSingleThreadExecutor(String name, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newSingleThreadExecutor(name, priority);
    }

    /**
     * Passes the tag and the maxBlockMs value through untouched; the ThreadFactory variant below
     * sends the same pair along with a caller-supplied factory.
     */
    public static ExecutorService newSingleThreadExecutor(String name, String tag, long maxBlockMs) {
        return JarvisManager.getInstance().newSingleThreadExecutor(name, tag, maxBlockMs);
    }

    public static ExecutorService newSingleThreadExecutor(String name, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newSingleThreadExecutor(name, threadFactory, null);
    }

    public static ExecutorService newSingleThreadExecutor(String name, ThreadFactory threadFactory, String tag, long maxBlockMs) {
        return JarvisManager.getInstance().newSingleThreadExecutor(name, threadFactory, tag, maxBlockMs);
    }

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name) {
        return JarvisManager.getInstance().newSingleThreadScheduledExecutor(name);
    }

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newSingleThreadScheduledExecutor(name, priority);
    }

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newSingleThreadScheduledExecutor(name, threadFactory, null);
    }

    public static Thread newThread(String name, Runnable target) {
        return JarvisManager.getInstance().newThread(name, target);
    }

    /**
     * Argument order matches the Thread(ThreadGroup, Runnable, String) constructor; the next
     * overload adds stackSize, as in the four-argument Thread constructor.
     */
    public static Thread newThread(ThreadGroup group, Runnable target, String name) {
        return JarvisManager.getInstance().newThread(group, target, name);
    }

    public static Thread newThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        return JarvisManager.getInstance().newThread(group, target, name, stackSize);
    }

    /**
     * All five newThreadPoolExecutor overloads reach one nine-argument manager method, and each of
     * factory, handler and priority that the caller omits is sent as null. For example, this one
     * sends null, null, null, and the overload taking only a priority sends null, null, priority.
     */
    public static ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        return JarvisManager.getInstance().newThreadPoolExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, null, null, null);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newThreadPoolExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, null, null, priority);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory factory) {
        return JarvisManager.getInstance().newThreadPoolExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, factory, null, null);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory factory, RejectedExecutionHandler handler) {
        return JarvisManager.getInstance().newThreadPoolExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, factory, handler, null);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory factory, RejectedExecutionHandler handler, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newThreadPoolExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, factory, handler, priority);
    }

    /**
     * Return an {@link Executor} reference that can be used for general concurrent
     * processing.
     *
     * @return Executor instance
     */
    public static Executor obtainExecutor() {
        return JarvisManager.getInstance().obtainExecutor();
    }


    /**
     * Return an {@link Executor} reference that will execute your submitted tasks
     * sequentially.
     *
     * @return Executor instance
     */
    public static Executor obtainSerialExecutor() {
        return JarvisManager.getInstance().obtainSerialExecutor();
    }

    /**
     * Returns the manager's pool size; what that count covers is decided by the manager.
     */
    public static int getPoolSize() {
        return JarvisManager.getInstance().getPoolSize();
    }
}
