/*
 * Supplies two executors, one for in-memory log work and one for slow work, to the log components.
 * Each has one core thread, a maximum of one thread and an unbounded queue, so tasks on a single
 * executor run one at a time in submission order. Idle threads are kept for 60 minutes.
 */
package com.meituan.sankuai.navisdk.log.common;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.log.ILogManagerContext;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 日志相关线程池管理Manager
 */
public class LogThreadPoolManager {
    /**
     * 日志相关管理Manager上下文（用于各日志管理Manager获取状态以及共用资源）
     */
    @NonNull
    private final ILogManagerContext logManagerContext;

    /**
     * 内存操作线程池与耗时操作线程池
     */
    private final ThreadPoolExecutor memoryExecutor = JarvisProxy.newThreadPoolExecutor("MemoryOperationThread", 1, 1, 60L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
    /**
     * Separating the two executors keeps slow tasks from delaying in-memory work.
     */
    private final ThreadPoolExecutor heavyExecutor = JarvisProxy.newThreadPoolExecutor("HeavyOperationThread", 1, 1, 60L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

    /**
     * 线程池管理Manager构造方法
     *
     * @param logManagerContext Log管理Manager
     */
    public LogThreadPoolManager(final ILogManagerContext logManagerContext) {
        this.logManagerContext = logManagerContext;
    }

    /**
     * 获取耗时操作线程池
     */
    public ThreadPoolExecutor getHeavyExecutor() {
        return heavyExecutor;
    }

    public ThreadPoolExecutor getMemoryExecutor() {
        return memoryExecutor;
    }
}
