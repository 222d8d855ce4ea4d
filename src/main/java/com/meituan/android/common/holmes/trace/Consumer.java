/*
 * Writes batches of trace logs to the database on one background thread. Producer calls enqueue
 * with a batch and an optional task log. The thread polls batches in order, saves each through
 * TraceDBManager, then acts on the batch's task type, so a task signal is given only after the
 * logs queued before it are stored. When the queue is empty, the thread sleeps on lock until
 * enqueue or clear wakes it.
 */
package com.meituan.android.common.holmes.trace;

import android.os.Process;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.db.TraceDBManager;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责记录日志落库的线程
 */
public class Consumer {

    private volatile ConcurrentLinkedQueue<ConsumerData> dataQueue = new ConcurrentLinkedQueue<>();

    private final Object lock = new Object();
    /**
     * Set by the consumer thread just before it sleeps; wakeUp notifies only when it can switch
     * this from true to false, so batches offered while the thread is busy cost no locking.
     */
    private AtomicBoolean waiting = new AtomicBoolean(false);

    public Consumer() {
        Jarvis.newThread("Holmes-Consumer", new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                for (; ; ) {
                    try {
                        // 如果当前队列没有数据
                        if (dataQueue.isEmpty()) {
                            synchronized (lock) {
                                try {
                                    // 进入休眠状态
                                    if (Holmes.isDebug()) {
                                        System.out.println("[holmes -- Consumer] \u6ca1\u6d3b\u5e72\u4e86\uff0c\u4f11\u606f\u4e00\u4f1a ^-^ ");
                                    }
                                    waiting.set(true);
                                    // Checking again after setting waiting catches a batch offered
                                    // before the flag was set, whose wakeUp would have found the
                                    // flag false.
                                    if (dataQueue.isEmpty()) {
                                        lock.wait();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Once tracing is disabled the loop ends and the thread exits, leaving any
                        // remaining batches unsaved.
                        if (!TraceDelegate.getInstance().isEnabled()) {
                            break;
                        }
                        ConsumerData data = dataQueue.poll();
                        if (data != null) {
                            Collection<TraceLog> logs = data.getLogs();
                            TraceDBManager.getInstance().saveLogs(logs);
                            // 是否有任务标记, 有的话就上报
                            switch (data.getTaskType()) {
                                case 2:
                                    TraceDelegate.getInstance().releaseFlushWaiter();
                                    break;
                                case 3:
                                    TraceDBManager.getInstance().runPendingQuery(data.getTaskId());
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                }
            }
        }).start();
    }

    public void enqueue(Collection<TraceLog> logs, TraceLog task) {
        ConsumerData data = new ConsumerData(logs);
        if (task != null) {
            data.setTaskType(task.taskType);
            data.setTaskId(task.taskId);
        }
        dataQueue.offer(data);
        wakeUp();
    }

    public void clear() {
        // The wake-up lets a sleeping thread check again whether tracing is still enabled.
        dataQueue.clear();
        wakeUp();
    }

    private void wakeUp() {
        if (waiting.compareAndSet(true, false)) {
            synchronized (lock) {
                lock.notify();
                if (Holmes.isDebug()) {
                    System.out.println("[holmes -- Consumer] \u522b\u61d2\u4e86\uff0c\u6765\u6d3b\u4e86....");
                }
            }
        }
    }

    public static class ConsumerData {

        private Collection<TraceLog> logs;
        private int taskType;
        private int taskId;

        public ConsumerData(Collection<TraceLog> logs) {
            this.logs = logs;
        }

        public Collection<TraceLog> getLogs() {
            return logs;
        }

        public void setTaskType(int taskType) {
            this.taskType = taskType;
        }

        public int getTaskType() {
            return taskType;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public int getTaskId() {
            return taskId;
        }

    }

}
