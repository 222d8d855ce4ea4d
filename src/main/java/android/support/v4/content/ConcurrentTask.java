package android.support.v4.content;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 重写ModernAsyncTask，用来并行地执行多个android异步任务，该类执行任务的时候，互相之间是平等竞争的状态
 * 所以，任务们可能存在争用线程池的情况
 * <pre>
 * 需要注意:
 * 谨慎提交异步任务，
 * 例如，独立的异步任务和需要串行处理的异步任务，提交到同一个executor，由于线程池共享，可能导致
 * 串行的任务因为被独立的任务阻塞，导致延迟。需要合理选择线程池的大小
 * </pre>
 */
public abstract class ConcurrentTask<Params, Progress, Result> extends ModernAsyncTask<Params, Progress, Result> {

    /**
     * Pool sizing: 5 core threads, at most 128 threads, and threads above the core count stop
     * after 1 second idle.
     */
    private static final int f = 5;
    private static final int g = 128;
    private static final int h = 1;

    private static final ThreadFactory i = new ThreadFactory() {
        private final AtomicInteger a = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Thread numbers start at 1 and count up across the whole process, because the factory
            // is static and shared.
            return new Thread(runnable, "ModernAsyncTask #" + a.getAndIncrement());
        }
    };

    /**
     * The queue holds at most 10 tasks. Threads beyond the 5 core ones start only after the queue
     * is full. So 5 running, 10 queued and 123 extra threads make 138 tasks in flight before
     * ConcurrentPolicy is called.
     */
    private static final BlockingQueue<Runnable> j = new LinkedBlockingQueue<Runnable>(10);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor a = new ThreadPoolExecutor(f, g,
            h, TimeUnit.SECONDS, j,
            i, new ConcurrentPolicy());

    /**
     * An {@link Executor} that executes tasks one at a time in serial
     * order. This serialization is global to a particular process.
     */
    public static final Executor b = Executors.newSingleThreadExecutor();

    private Executor k;

    protected ConcurrentTask() {
        // Without an explicit executor every task shares the static parallel pool a, so unrelated
        // tasks compete for the same threads.
        this(a);
    }

    protected ConcurrentTask(Executor executor) {
        this.k = executor;
    }

    protected static void a(Runnable runnable) {
        b.execute(runnable);
    }

    public void b(Params... params) {
        // Runs on the executor fixed at construction, never on a per-call choice.
        executeOnExecutor(k, params);
    }

    /**
     * @see RejectedExecutionHandler
     */
    private static class ConcurrentPolicy implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            // 被拒绝的任务交给a(Runnable)，由串行执行器b执行
            ConcurrentTask.a(runnable);
        }
    }
}
