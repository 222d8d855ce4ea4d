package com.sankuai.android.jarvis;

import android.os.Process;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the Jarvis configuration and makes every pool and thread that {@link Jarvis} hands out.
 * Threads are named "J-&lt;name&gt;-&lt;n&gt;" and run at the requested priority; the shared pool
 * behind {@link #obtainExecutor()} is sized from the config.
 */
final class JarvisManager {

    private static final String TAG = "Jarvis";

    private static final JarvisManager INSTANCE = new JarvisManager();

    static JarvisManager getInstance() {
        return INSTANCE;
    }

    private volatile JarvisConfig config = new JarvisDefaultConfig();
    private volatile boolean initialized;
    private ThreadPoolExecutor sharedPool;

    private JarvisManager() {
    }

    boolean init() {
        return init(new JarvisDefaultConfig());
    }

    /**
     * Only the first init takes effect; the result tells whether this call did.
     */
    synchronized boolean init(JarvisConfig newConfig) {
        if (initialized || newConfig == null) {
            return false;
        }
        config = newConfig;
        initialized = true;
        return true;
    }

    // ---- thread factories ----

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final ThreadFactory delegate;
        private final JarvisThreadPriority priority;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name, ThreadFactory delegate, JarvisThreadPriority priority) {
            this.name = name;
            this.delegate = delegate;
            this.priority = priority;
        }

        @Override
        public Thread newThread(final Runnable r) {
            Runnable wrapped = new Runnable() {
                @Override
                public void run() {
                    if (priority != null) {
                        try {
                            Process.setThreadPriority(priority.getThreadPriority());
                        } catch (Throwable ignored) {
                        }
                    }
                    r.run();
                }
            };
            Thread thread = delegate != null ? delegate.newThread(wrapped) : new Thread(wrapped);
            thread.setName(JarvisConstant.PREFIX_JARVIS + "-" + name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }

    private static ThreadFactory factory(String name, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        return new NamedThreadFactory(name, threadFactory, priority);
    }

    // ---- pools ----

    ExecutorService newCachedThreadPool(String name) {
        return newCachedThreadPool(name, null, null);
    }

    ExecutorService newCachedThreadPool(String name, JarvisThreadPriority priority) {
        return newCachedThreadPool(name, null, priority);
    }

    ExecutorService newCachedThreadPool(String name, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, JarvisConstant.DEFAULT_CACHE_SECONDS, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), factory(name, threadFactory, priority));
    }

    ExecutorService newFixedThreadPool(String name, int nThreads) {
        return newFixedThreadPool(name, nThreads, null, null);
    }

    ExecutorService newFixedThreadPool(String name, int nThreads, JarvisThreadPriority priority) {
        return newFixedThreadPool(name, nThreads, null, priority);
    }

    ExecutorService newFixedThreadPool(String name, int nThreads, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        return Executors.newFixedThreadPool(nThreads, factory(name, threadFactory, priority));
    }

    ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize) {
        return newScheduledThreadPool(name, corePoolSize, null, null);
    }

    ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize, JarvisThreadPriority priority) {
        return newScheduledThreadPool(name, corePoolSize, null, priority);
    }

    ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        return new ScheduledThreadPoolExecutor(corePoolSize, factory(name, threadFactory, priority));
    }

    ExecutorService newSingleThreadExecutor(String name) {
        return newSingleThreadExecutor(name, (ThreadFactory) null, (JarvisThreadPriority) null);
    }

    ExecutorService newSingleThreadExecutor(String name, JarvisThreadPriority priority) {
        return newSingleThreadExecutor(name, (ThreadFactory) null, priority);
    }

    /**
     * A single thread executor whose tasks are logged under {@code tag} when one of them waited
     * in the queue longer than {@code maxBlockMs}.
     */
    ExecutorService newSingleThreadExecutor(String name, String tag, long maxBlockMs) {
        return newSingleThreadExecutor(name, null, tag, maxBlockMs);
    }

    ExecutorService newSingleThreadExecutor(String name, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        return Executors.newSingleThreadExecutor(factory(name, threadFactory, priority));
    }

    ExecutorService newSingleThreadExecutor(String name, ThreadFactory threadFactory, final String tag, final long maxBlockMs) {
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                factory(name, threadFactory, null)) {
            @Override
            public void execute(final Runnable command) {
                final long queued = System.currentTimeMillis();
                super.execute(new Runnable() {
                    @Override
                    public void run() {
                        long waited = System.currentTimeMillis() - queued;
                        if (maxBlockMs > 0 && waited > maxBlockMs) {
                            Log.w(TAG, tag + ": task waited " + waited + "ms");
                        }
                        command.run();
                    }
                });
            }
        };
    }

    ScheduledExecutorService newSingleThreadScheduledExecutor(String name) {
        return newScheduledThreadPool(name, 1, null, null);
    }

    ScheduledExecutorService newSingleThreadScheduledExecutor(String name, JarvisThreadPriority priority) {
        return newScheduledThreadPool(name, 1, null, priority);
    }

    ScheduledExecutorService newSingleThreadScheduledExecutor(String name, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        return newScheduledThreadPool(name, 1, threadFactory, priority);
    }

    Thread newThread(String name, Runnable target) {
        return new Thread(target, JarvisConstant.PREFIX_JARVIS + "-" + name);
    }

    Thread newThread(ThreadGroup group, Runnable target, String name) {
        return new Thread(group, target, JarvisConstant.PREFIX_JARVIS + "-" + name);
    }

    Thread newThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        return new Thread(group, target, JarvisConstant.PREFIX_JARVIS + "-" + name, stackSize);
    }

    ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit,
                                             BlockingQueue<Runnable> workQueue, ThreadFactory factory,
                                             RejectedExecutionHandler handler, JarvisThreadPriority priority) {
        ThreadFactory threadFactory = factory(name, factory, priority);
        if (handler != null) {
            return new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        }
        return new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    // ---- shared executors ----

    synchronized Executor obtainExecutor() {
        if (sharedPool == null) {
            JarvisConfig c = config;
            int core = Math.max(1, c.getCorePoolSize());
            int max = Math.max(core, c.getMaxPoolSize());
            sharedPool = new ThreadPoolExecutor(core, max, Math.max(1, c.getKeepAliveTime()), TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(Math.max(1, c.getQueueCapacity())),
                    factory("shared", null, null), new ThreadPoolExecutor.CallerRunsPolicy());
            sharedPool.allowCoreThreadTimeOut(true);
        }
        return sharedPool;
    }

    /**
     * An executor that runs its tasks one after another, in submission order, on the shared pool.
     */
    Executor obtainSerialExecutor() {
        final Executor backing = obtainExecutor();
        return new Executor() {
            private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
            private Runnable active;

            @Override
            public synchronized void execute(final Runnable r) {
                tasks.offer(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            r.run();
                        } finally {
                            scheduleNext();
                        }
                    }
                });
                if (active == null) {
                    scheduleNext();
                }
            }

            private synchronized void scheduleNext() {
                if ((active = tasks.poll()) != null) {
                    backing.execute(active);
                }
            }
        };
    }

    synchronized int getPoolSize() {
        return sharedPool == null ? 0 : sharedPool.getPoolSize();
    }
}
