package com.sankuai.statictunnel.download;

import com.sankuai.statictunnel.LogAndMonitor.STLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each DownloadManagerCore is stored twice: once in the per-priority queue matching its value, and
 * once in the base queue. The base queue carries the count and blocking behaviour, and the
 * per-priority queues choose which task comes out. Any other Runnable lives only in the base
 * queue.
 */
public class STPriorityBlockingQueue extends LinkedBlockingQueue<Runnable> {
    private static final String TAG = "STPriorityBlockingQueue";

    private LinkedBlockingQueue<Runnable> lowQueue;
    private LinkedBlockingQueue<Runnable> normalQueue;
    private LinkedBlockingQueue<Runnable> highQueue;

    public STPriorityBlockingQueue() {
        super();
        lowQueue = new LinkedBlockingQueue<>();
        normalQueue = new LinkedBlockingQueue<>();
        highQueue = new LinkedBlockingQueue<>();
    }

    @Override
    public boolean offer(Runnable runnable) {
        // if-else控制高低优先级请求入队逻辑，保证优先级高的任务越早被poll(take)出来
        boolean l = true;
        boolean n = true;
        boolean h = true;
        // A task whose priorityValue is not 0, 1 or 2 enters only the base queue.
        if (runnable instanceof DownloadManagerCore) {
            if (((DownloadManagerCore) runnable).getTask().priorityValue == DownloadTask.TaskPriority.LOW.getValue()) {
                STLog.logInfo(TAG, "offer high...");
                l = lowQueue.offer(runnable);
            } else if (((DownloadManagerCore) runnable).getTask().priorityValue == DownloadTask.TaskPriority.NORMAL.getValue()) {
                STLog.logInfo(TAG, "offer normal...");
                n = normalQueue.offer(runnable);
            } else if (((DownloadManagerCore) runnable).getTask().priorityValue == DownloadTask.TaskPriority.HIGH.getValue()) {
                STLog.logInfo(TAG, "offer high...");
                h = highQueue.offer(runnable);
            }
        }

        // Every element also goes into the base queue, so size() and isEmpty() count all entries.
        boolean res = super.offer(runnable);

        // Reports success only if every insert it attempted succeeded.
        return res && l && n && h;
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        // 注意，父类list也需要进行相应的删除操作，在这里调用父类的poll，但是忽略返回值
        // 本类重写poll(take)方法的原因是保证优先级高的任务越早被poll(take)出来
        if (!highQueue.isEmpty()) {
            STLog.logInfo(TAG, "poll high...");
            // The base element removed is its oldest one, not necessarily the one returned. This
            // call only keeps the two counts in step.
            super.poll(timeout, unit);
            return highQueue.poll(timeout, unit);
        } else if (! normalQueue.isEmpty()) {
            STLog.logInfo(TAG, "poll normal...");
            super.poll(timeout, unit);
            return normalQueue.poll(timeout, unit);
        } else if (! lowQueue.isEmpty()) {
            STLog.logInfo(TAG, "poll low...");
            super.poll(timeout, unit);
            return lowQueue.poll(timeout, unit);
        } else {
            // With all priority queues empty, only entries that are not DownloadManagerCore
            // remain, so it waits on the base queue.
            return super.poll(timeout, unit);
        }
    }

    @Override
    public Runnable take() throws InterruptedException {
        // 注意，父类list也需要进行相应的删除操作，在这里调用父类的take，但是忽略返回值
        // 本类重写take(poll)方法的原因是保证优先级高的任务越早被take(poll)出来
        if (!highQueue.isEmpty()) {
            STLog.logInfo(TAG, "take high...");
            super.take();
            return highQueue.take();
        } else if (! normalQueue.isEmpty()) {
            STLog.logInfo(TAG, "take normal...");
            super.take();
            return normalQueue.take();
        } else if (! lowQueue.isEmpty()) {
            STLog.logInfo(TAG, "take low...");
            super.take();
            return lowQueue.take();
        } else {
            return super.take();
        }
    }

}
