/*
 * Runs jobs on a caller-supplied ScheduledExecutorService and records each one as a Task in a
 * concurrent queue, so that cancel can find it by its Runnable. A job carries either a Runnable or
 * an int code with an optional payload; a Task without a Runnable is handed to onTaskExecuted,
 * whose body here is empty. Every Task is wrapped in a TrafficScheduleRunnableDelegate with a log
 * tag before it reaches the executor. A one-shot Task removes itself from the queue after running.
 */
package com.meituan.metrics.util;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/*
 * 支持scheduler tasks
 */
public class ScheduleHandler {

    // task queue

    private final ConcurrentLinkedQueue<Task> tasks = new ConcurrentLinkedQueue<>();

    private final ScheduledExecutorService executor;

    /**
     * Called on the executor thread for each Task without a Runnable. This includes a Task from
     * scheduleDelayed or scheduleRepeating given a null Runnable, which arrives with code -1.
     */
    public void onTaskExecuted(Task task) {
    }

    public ScheduleHandler(@NonNull ScheduledExecutorService executor) {
        this.executor = executor;
    }

    /**
     * 立即执行方法
     *
     * @param runnable 方法体
     * @param tag      log tag
     * @return 是否提交成功
     */
    public boolean execute(Runnable runnable, String tag) {
        if (runnable == null) {
            return false;
        }
        Task task = new Task();
        task.runnable = runnable;
        // Queued before submission so that a task finishing at once cannot call removeFromQueue
        // ahead of the add and leave itself stuck in the queue.
        tasks.add(task);
        // No future is kept here, so cancel only sets the flag, and the Task skips its body if it
        // has not started yet.
        executor.execute(new TrafficScheduleRunnableDelegate(task, tag));
        return true;
    }

    /**
     * 延时执行
     */
    public void schedule(int code, Object payload, long delay, String tag) {
        Task task = new Task();
        task.code = code;
        task.payload = payload;
        tasks.add(task);
        task.future = executor.schedule(new TrafficScheduleRunnableDelegate(task, tag), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 延迟执行任务
     */
    public void scheduleDelayed(Runnable runnable, long delay, String tag) {
        Task task = new Task();
        task.runnable = runnable;
        tasks.add(task);
        task.future = executor.schedule(new TrafficScheduleRunnableDelegate(task, tag), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 取消任务
     */
    public void cancel(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Iterator<Task> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            if (task.runnable == runnable) {
                task.cancel();
                iterator.remove();
            }
        }
    }

    /**
     * 周期性执行任务
     */
    public void scheduleRepeating(Runnable runnable, long delay, long interval, String tag) {
        Task task = new Task();
        task.runnable = runnable;
        task.repeating = true;
        tasks.add(task);
        // The Task stays queued between runs; only cancel removes it.
        task.future = executor.scheduleAtFixedRate(new TrafficScheduleRunnableDelegate(task, tag),
                delay, interval, TimeUnit.MILLISECONDS);
    }


    public void post(int code, Object payload) {
        Task task = new Task();
        task.code = code;
        task.payload = payload;
        tasks.add(task);
        // The tag is the code as text, for example "7" for code 7.
        executor.execute(new TrafficScheduleRunnableDelegate(task, String.valueOf(code)));
    }


    /**
     * 根据 code 延时 delay 毫秒执行
     */
    public void scheduleById(int code, long delay) {
        schedule(code, null, delay, "emptyObj");
    }

    /**
     * 根据 code 执行
     */
    public void executeById(int code) {
        post(code, null);
    }


    public class Task implements Runnable {

        public int code = -1;

        private Runnable runnable;
        public Object payload;

        /**
         * volatile because cancel runs on the caller's thread while run reads both flags on the
         * executor's thread.
         */
        private volatile boolean cancelled = false;
        private volatile boolean repeating = false;
        private ScheduledFuture<?> future;

        public void cancel() {
            cancelled = true;
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }

        @Override
        public void run() {
            try {
                // Catches Tasks the executor still starts after cancel, such as those submitted
                // through execute or post, which have no future to cancel.
                if (cancelled) {
                    return;
                }
                if (runnable != null) {
                    runnable.run();
                } else {
                    onTaskExecuted(this);
                }
            } finally {
                // Runs even when the runnable throws. Repeating tasks stay in the queue until
                // cancelled so that cancel(Runnable) can still find them.
                if (!repeating || cancelled) {
                    removeFromQueue();
                }
            }
        }

        private void removeFromQueue() {
            tasks.remove(this);
        }
    }
}
