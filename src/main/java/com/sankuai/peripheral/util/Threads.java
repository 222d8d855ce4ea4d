/*
 * Builds executors whose threads are daemon threads named from a given prefix and a running
 * number, plus liveness checks and an interrupt-preserving sleep. Each call to namedFactory gets
 * its own counter, so two pools built with the same name both number their threads from 1.
 */
package com.sankuai.peripheral.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工具：命名线程池、休眠
 */
public class Threads {
    private Threads() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    private static ThreadFactory namedFactory(final String name) {
        // The first thread gets suffix 1, e.g. the name "print" gives print-1, then print-2.
        final AtomicInteger index = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + index.incrementAndGet());
                // Daemon threads do not keep the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * 单线程执行器，空闲 keepAliveMillis 毫秒后线程退出
     */
    public static ExecutorService newExecutor(String name, long keepAliveMillis) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), namedFactory(name));
        // The core timeout lets the single thread exit after keepAliveMillis idle and be recreated
        // on the next task; with the unbounded queue the pool never grows past one thread, so
        // tasks run one at a time in submission order.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * 命名线程池，任务排入 queue，被拒绝时交给 handler
     */
    public static ThreadPoolExecutor newThreadPool(String name, int coreSize, int maxSize, long keepAliveMillis,
            BlockingQueue<Runnable> queue, RejectedExecutionHandler handler) {
        return new ThreadPoolExecutor(coreSize, maxSize, keepAliveMillis, TimeUnit.MILLISECONDS, queue,
                namedFactory(name), handler);
    }

    public static ScheduledExecutorService newScheduledExecutor(String name) {
        return Executors.newSingleThreadScheduledExecutor(namedFactory(name));
    }

    /**
     * A shut-down executor whose tasks are still finishing already counts as not alive; null
     * counts as dead.
     */
    public static boolean isAlive(ExecutorService executor) {
        return executor != null && !executor.isShutdown();
    }

    public static boolean isDead(ExecutorService executor) {
        return !isAlive(executor);
    }

    /**
     * 休眠，被中断时恢复中断标记并返回
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restoring the flag lets callers further up still see the interruption; the sleep may
            // therefore end early.
            Thread.currentThread().interrupt();
        }
    }
}
