/*
 * Creates named executors through the Jarvis thread library, passing every argument through
 * unchanged, so callers work only with java.util.concurrent types.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Keep
public class JarvisProxy {
    public static ExecutorService newSingleThreadExecutor(String threadpoolName) {
        return Jarvis.newSingleThreadExecutor(threadpoolName);
    }

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String threadName) {
        return Jarvis.newSingleThreadScheduledExecutor(threadName);
    }

    /**
     * The arguments follow the ThreadPoolExecutor constructor order, with threadPoolName placed
     * first.
     */
    public static ThreadPoolExecutor newThreadPoolExecutor(String threadPoolName, int corePoolSize, int maximumPoolSize,
                                             long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        return Jarvis.newThreadPoolExecutor(threadPoolName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }
}
