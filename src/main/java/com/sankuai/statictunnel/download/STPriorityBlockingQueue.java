/*
 * Work queue that hands out download runnables by priority, high before normal before low, while
 * every offered element is also kept in the inherited LinkedBlockingQueue. offer puts each
 * DownloadManagerCore into one of three side queues by its task's priorityValue and always appends
 * it to the base queue. take and poll(timeout) drain the highest non-empty side queue, accepting
 * an element only if it can still be removed from the base queue. Otherwise they block on the base
 * queue and remove whatever it returns from the side queues. Other inherited removal methods read
 * only the base queue.
 */
package com.sankuai.statictunnel.download;

import com.sankuai.statictunnel.LogAndMonitor.STLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class STPriorityBlockingQueue extends LinkedBlockingQueue<Runnable> {
    private static final String TAG = "STPriorityBlockingQueue";

    /**
     * Side queues by priority; an entry here counts only while the same element is still in the
     * base queue.
     */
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
        // A priorityValue outside 0 to 2 goes into no side queue and is served only from the base
        // queue.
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

        // Every element also goes into the base queue, and the result is true only if every offer
        // made here succeeded.
        boolean res = super.offer(runnable);

        return res && l && n && h;
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        // 注意，父类list也需要进行相应的删除操作，在这里从父类删除同一个元素
        // 本类重写poll(take)方法的原因是保证优先级高的任务越早被poll(take)出来
        if (!highQueue.isEmpty()) {
            STLog.logInfo(TAG, "poll high...");
            // The same element is removed from the base queue; whoever removes it there owns it.
            Runnable r = claim(highQueue);
            // If no entry of this side queue was still in the base queue, the call starts over,
            // now seeing the emptier side queues.
            return r != null ? r : poll(timeout, unit);
        } else if (! normalQueue.isEmpty()) {
            STLog.logInfo(TAG, "poll normal...");
            Runnable r = claim(normalQueue);
            return r != null ? r : poll(timeout, unit);
        } else if (! lowQueue.isEmpty()) {
            STLog.logInfo(TAG, "poll low...");
            Runnable r = claim(lowQueue);
            return r != null ? r : poll(timeout, unit);
        } else {
            // Nothing is waiting in a side queue, so this blocks up to the timeout on the base
            // queue. Any element it returns, including a core offered meanwhile, is dropped from
            // the side queues, and null on timeout is passed through.
            return unlist(super.poll(timeout, unit));
        }
    }

    @Override
    public Runnable take() throws InterruptedException {
        // 注意，父类list也需要进行相应的删除操作，在这里从父类删除同一个元素
        // 本类重写take(poll)方法的原因是保证优先级高的任务越早被take(poll)出来
        if (!highQueue.isEmpty()) {
            STLog.logInfo(TAG, "take high...");
            Runnable r = claim(highQueue);
            return r != null ? r : take();
        } else if (! normalQueue.isEmpty()) {
            STLog.logInfo(TAG, "take normal...");
            Runnable r = claim(normalQueue);
            return r != null ? r : take();
        } else if (! lowQueue.isEmpty()) {
            STLog.logInfo(TAG, "take low...");
            Runnable r = claim(lowQueue);
            return r != null ? r : take();
        } else {
            // Blocks on the base queue and then drops the returned element from the side queues.
            return unlist(super.take());
        }
    }

    /**
     * Pops entries until one is removed from the base queue; entries already taken through the
     * base path are discarded. Returns null once the side queue is empty.
     */
    private Runnable claim(LinkedBlockingQueue<Runnable> queue) {
        Runnable r;
        while ((r = queue.poll()) != null) {
            if (super.remove(r)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Runnables other than DownloadManagerCore were never put into a side queue, so they are
     * returned untouched.
     */
    private Runnable unlist(Runnable r) {
        if (r instanceof DownloadManagerCore) {
            highQueue.remove(r);
            normalQueue.remove(r);
            lowQueue.remove(r);
        }
        return r;
    }

}
