/*
 * Wraps ThreadPoolExecutor with a thread factory that names each thread after the pool and a
 * running count; for example, pool "load" gives load-1, load-2. Sizes, keep-alive and queue are
 * passed through unchanged.
 */
package com.meituan.met.mercury.load.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The loader's thread pools, their threads named after the pool.
 */
public final class ThreadPoolUtils {
    private ThreadPoolUtils() {
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(final String name, int coreSize, int maxSize, long keepAlive,
                                                           TimeUnit unit, BlockingQueue<Runnable> queue) {
        // One counter per pool made here, so numbering starts at 1 for each pool, keeps rising
        // across its threads and never reuses a number after a thread ends.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadPoolExecutor(coreSize, maxSize, keepAlive, unit, queue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        });
    }
}
