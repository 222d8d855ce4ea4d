/*
 * Holds three process-wide RxJava schedulers created when the class loads. They are a
 * cached-thread IO scheduler, a fixed pool named for database IO and a single-thread scheduler
 * whose tasks run one at a time in submission order. All their threads come from RxThreadFactory,
 * which names each thread by prefix and counter and marks it as a daemon.
 */
package com.sankuai.saas.common.util.scheduler;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import rx.Scheduler;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

/**
 * 共3组线程池:
 * 1.可缓存线程的IO线程池
 * 2.数据库IO线程池
 * 3.单线程池
 */
public final class PosSchedulers {

    /**
     * 可缓存线程的IO调度器
     */
    private static final Scheduler ioScheduler =
        RxJavaSchedulersHook.createIoScheduler(new RxThreadFactory("PosRxCachedIo-"));

    private static final Executor dbExecutor;
    private static final Scheduler dbScheduler;

    private static final int dbPoolSize;

    private static final Scheduler singleScheduler;
    private static final Executor singleExecutor;

    static {
        // Two threads per available processor plus one, never fewer than 3: with 4 processors the
        // pool has 9 threads.
        dbPoolSize = Math.max(Runtime.getRuntime().availableProcessors(), 1) * 2 + 1;
        dbExecutor = Executors.newFixedThreadPool(dbPoolSize, new RxThreadFactory("PosRxDbIo-"));
        dbScheduler = Schedulers.from(dbExecutor);
        // Only one thread, so tasks on this scheduler never overlap.
        singleExecutor = Executors.newFixedThreadPool(1, new RxThreadFactory("PosRxSingle-"));
        singleScheduler = Schedulers.from(singleExecutor);
    }

    private PosSchedulers() {

    }

    /**
     * 数据库IO调度器，固定大小线程池
     */
    public static Scheduler getDbScheduler() {
        return dbScheduler;
    }

    /**
     * 单线程调度器
     */
    public static Scheduler getSingleScheduler() {
        return singleScheduler;
    }

    /**
     * IO调度器，线程可缓存复用
     */
    public static Scheduler getIoScheduler() {
        return ioScheduler;
    }

    /**
     * Extends AtomicLong to use itself as the thread counter, so each factory numbers its own
     * threads, for example "PosRxDbIo-1", "PosRxDbIo-2".
     */
    public static final class RxThreadFactory extends AtomicLong implements ThreadFactory {
        final String namePrefix;

        public RxThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(final Runnable r) {
            Thread t = new Thread(() -> runAtDefaultPriority(r), namePrefix + incrementAndGet());
            // Daemon threads do not keep the JVM from exiting.
            t.setDaemon(true);
            return t;
        }

        private static void runAtDefaultPriority(Runnable r) {
            // setThreadPriority with one argument changes the calling thread, so it must run
            // inside the new thread's body and not in newThread, which runs on the caller.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            r.run();
        }
    }
}
