/*
 * Runs control tasks one at a time against a shared channel, and resubmits a task while its result
 * is unsuccessful and it is still pending. submitTask records the task in pendingTasks and queues
 * a TaskRunnable. cancelTask removes the task from the map and from the queue, and a runnable
 * requeues itself only while its task is still in the map. The executor is created only in
 * start(), so start must run before submitTask. release clears pending tasks, marks the controller
 * released and stops the executor, and after that start builds no new executor.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.assistant.Assistant;
import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.assistant.control.DriverControlPlugin;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.driver.networkV2.ChannelV2;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskController<T extends ChannelV2> implements Controller {
    private static final Logger logger = LoggerFactory.getLogger("TaskController");
    protected final Assistant assistant;
    protected final T channel;
    /**
     * Maps each submitted task to its runnable. A task's presence here is what lets a failing run
     * requeue itself, so removal is how cancel, rejection, completion and PrinterException stop
     * it.
     */
    private final ConcurrentHashMap<DriverControlPlugin.ControlTask, Runnable> pendingTasks = new ConcurrentHashMap();
    /**
     * Once set, start() no longer creates an executor.
     */
    private final AtomicBoolean released;
    private ThreadPoolExecutor executor;

    public TaskController(Assistant assistant, ConnectionParameter connectionParameter, T channel) {
        this.assistant = assistant;
        this.channel = channel;
        this.released = new AtomicBoolean(false);
    }

    @Override
    public void submitTask(DriverControlPlugin.ControlTask task) {
        if (task != null) {
            logger.info("添加任务Task：{}", task.getAssistantPluginTag());
            Runnable runnable = new TaskRunnable(task);
            this.pendingTasks.put(task, runnable);
            // If the queue already holds 10 waiting runnables, ClearRecordHandler rejects this one
            // and drops the task from pendingTasks again.
            this.executor.execute(runnable);
        }

    }

    @Override
    public void cancelTask(DriverControlPlugin.ControlTask task) {
        // Removing from the map first means a runnable that is already running will not requeue
        // itself when it finishes.
        Runnable runnable = this.pendingTasks.remove(task);
        if (runnable != null) {
            logger.info("删除任务Task：{}", task.getAssistantPluginTag());
            // Only a runnable still waiting in the queue is removed; one that has started runs to
            // the end of its current attempt.
            this.executor.getQueue().remove(runnable);
        }

    }

    @Override
    public void release() {
        // Clearing the map before shutdownNow means an interrupted run cannot requeue itself.
        this.pendingTasks.clear();
        this.released.set(true);
        if (this.executor != null) {
            this.executor.shutdownNow();
        }

    }

    @Override
    public void start() {
        // A pool that is still active is reused, so repeated start() calls do not replace an
        // executor that has queued work.
        if (!CommonUtils.isThreadPoolActive(this.executor)) {
            if (!this.released.get()) {
                // Core size 0 with at most 1 thread means a single worker is started on demand,
                // tasks run strictly in order, and an idle worker exits after 30 seconds. The
                // queue holds at most 10 waiting runnables, and further ones go to
                // ClearRecordHandler.
                this.executor = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(10), new CustomThreadFactory("ControlExecutor"), new TaskController.ClearRecordHandler());
            }
        }
    }

    private class TaskRunnable implements Runnable {
        private final AssistantPlugin.Task task;

        public TaskRunnable(AssistantPlugin.Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                // Holding the channel's monitor keeps each task from interleaving with other code
                // that locks the same channel, such as CommChannelMonitor.
                synchronized (TaskController.this.channel) {
                    TaskController.logger.info("执行任务：{}", this.task.getAssistantPluginTag());
                    boolean nonRetryable = TaskController.this.assistant.submit(this.task, TaskController.this.channel).isSuccess();
                    if (!nonRetryable && TaskController.this.pendingTasks.containsKey(this.task)) {
                        // The retry goes to the tail of the queue, so other waiting tasks run
                        // between attempts. There is no attempt limit: retries continue while
                        // results are unsuccessful and the task stays in pendingTasks.
                        TaskController.this.executor.execute(this);
                    } else {
                        TaskController.this.pendingTasks.remove(this.task);
                    }
                }
            } catch (PrinterException e) {
                // A PrinterException ends the task without a retry.
                TaskController.logger.error("execute -> e:", e);
                TaskController.this.pendingTasks.remove(this.task);
            }

        }
    }

    private class ClearRecordHandler implements RejectedExecutionHandler {
        private ClearRecordHandler() {
        }

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            // Only a TaskRunnable carries a task that can be dropped from pendingTasks; other
            // rejected runnables are ignored.
            if (runnable instanceof TaskController.TaskRunnable) {
                TaskController.TaskRunnable taskRunnable = (TaskController.TaskRunnable) runnable;
                TaskController.logger.info("添加任务被拒绝：{}", taskRunnable.task.getAssistantPluginTag());
                TaskController.this.pendingTasks.remove(taskRunnable.task);
            }

        }
    }
}
