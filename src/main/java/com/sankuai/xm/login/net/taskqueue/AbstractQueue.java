/*
 * Base for a task queue whose tasks are drained on one worker thread by a pump object that
 * subclasses create. post and postDelayed assign ids from a counter under lock and add the task
 * either to a FIFO list of immediate tasks or to a priority queue ordered by execute time, then
 * wake the pump so it notices new work. run moves the queue from idle to running once, starts a
 * thread that calls pump.loop(this), and marks the queue finished when that loop returns, after
 * which posts are refused and run cannot start again. Two monitors are in use: this guards state,
 * and lock guards the collections, the id counter and the cancelled-id list.
 */
package com.sankuai.xm.login.net.taskqueue;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.trace.NoTraceRunnable;
import com.sankuai.xm.login.CoreLog;
import com.sankuai.xm.login.net.taskqueue.base.Queue;
import com.sankuai.xm.login.net.taskqueue.base.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public abstract class AbstractQueue implements Queue {
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_RUNNING = 1;
    protected static final int STATE_FINISHED = 2;
    private static int runCount = 0;
    protected final Object lock = new Object();
    /**
     * 状态
     */
    protected int state = STATE_IDLE;
    /**
     * 任务计数器
     */
    protected long taskIdCounter = 0;
    /**
     * 待执行任务队列
     */
    protected java.util.Queue<PendingTask> pendingTasks = new LinkedList<PendingTask>();
    /**
     * 待执行计划任务队列
     */
    protected PriorityQueue<PendingTask> scheduledTasks = new PriorityQueue<PendingTask>();
    /**
     * Holds ids cancelled while their task was in neither queue; they stay here until
     * forgetCancelled or a clear removes them, so isCancelled can still report them.
     */
    private List<Long> cancelledIds = new ArrayList<Long>();
    /**
     * 取数据
     */
    protected AbstractPump pump;
    /**
     * looper线程
     *
     */
    private Thread workerThread;

    /**
     * 获取任务的队列名
     *
     * @return
     */
    public String getQueueName() {
        // Used as the worker thread's name in run; subclasses may override it.
        return "queue";
    }

    /**
     * 清空数据
     *
     * @return
     */
    private boolean clearQueues() {
        synchronized (lock) {
            pendingTasks.clear();
            scheduledTasks.clear();
            cancelledIds.clear();
        }
        return true;
    }

    /**
     * 提交任务
     *
     * @param task
     */
    @Override
    public long post(final Task task) {
        if (task == null) {
            return -1;
        }

        // 结束状态,不在提交任务
        if (getState() == STATE_FINISHED) {
            return -1;
        }

        // Before run has created the pump, the task is only stored and waits in pendingTasks until
        // the loop starts. Posting is refused only in the finished state, so an idle queue still
        // accepts tasks.
        long id = postTask(task);
        if (id != -1 && pump != null) {
            pump.wakeUp();
        }
        return id;
    }

    /**
     * 停止Queue
     *
     * @param flags 停止标志
     * @param wait  等待时间
     */
    @Override
    public void stop(final int flags, final long wait) {
        // Only a running queue has a pump and thread to stop; quit receives the flags, and join
        // waits up to wait milliseconds (0 waits until the thread ends, as with Thread.join). The
        // queues are cleared in every case, so tasks that have not run yet are dropped.
        if (getState() == STATE_RUNNING) {
            pump.quit(flags);
            join(wait);
        }
        clearQueues();
    }

    /**
     * 取消指定id的任务
     *
     * @param id id
     */
    @Override
    public void cancel(final long id) {
        if (id < 0) {
            return;
        }
        synchronized (lock) {
            // The id is recorded before searching, so a task that is in neither queue stays marked
            // for isCancelled; if a queued task is found and removed, the mark is taken back
            // because that task can no longer run.
            cancelledIds.add(id);
            boolean deletedIt = removePending(id);
            if (!deletedIt) {
                deletedIt = removeScheduled(id);
            }

            if (deletedIt) {
                // id is a long, so it is boxed to Long and this removes the element by value, not
                // by index.
                cancelledIds.remove(id);
            }

        }
    }

    /**
     * 等待线程结束
     *
     * @param wait
     */
    @Override
    public void join(final long wait) {
        if (workerThread != null) {
            try {
                workerThread.join(wait);
                // Cleared after join returns, even when the wait timed out and the thread may
                // still be alive; only an interrupt leaves the reference set.
                workerThread = null;
            } catch (final InterruptedException e) {
                CoreLog.e(e, "AbstractQueue::join:: exception: " + e.getMessage());
            }
        }
    }

    /**
     * 延迟提交任务
     *
     * @param task
     * @param delay
     * @param repeatable 是否可重复执行
     * @return
     */
    @Override
    public long postDelayed(final Task task, final long delay, final boolean repeatable) {
        if (task == null) {
            return -1;
        }
        // 结束状态,不在提交任务
        if (getState() == STATE_FINISHED) {
            return -1;
        }

        long id = scheduleTask(task, delay, repeatable, -1);
        if (id != -1 && pump != null) {
            pump.wakeUp();
        }
        return id;
    }

    /**
     * 添加计划任务，tag为-1时分配新id
     *
     * @param task
     * @param delay
     * @param repeat 是否可重复执行
     * @param tag
     * @return
     */
    protected long scheduleTask(final Task task, final long delay, final boolean repeat, final long tag) {
        if (task == null) {
            return -1;
        }
        synchronized (lock) {
            // Despite its name, when holds the task id, not a time. New ids come from
            // pre-incrementing the counter, so the first is 1 and -1 never collides with a real
            // id. A caller passing an existing id as tag keeps that id, so cancel and isCancelled
            // still match the task after it is added again.
            long when = tag == -1 ? ++taskIdCounter : tag;
            final PendingTask pendingTask = new PendingTask(task, delay, repeat, when);
            scheduledTasks.add(pendingTask);
            return when;
        }
    }

    /**
     * 立即激活队列，分配id。
     *
     * @param task
     * @return
     */
    protected long postTask(final Task task) {
        if (task == null) {
            return -1;
        }
        synchronized (lock) {
            // Immediate tasks get delay 0 and are never repeated; they draw from the same counter
            // as scheduled tasks, so new ids are unique across both queues.
            long when = ++taskIdCounter;
            final PendingTask pendingTask = new PendingTask(task, 0, false, when);
            pendingTasks.add(pendingTask);
            return when;
        }
    }

    /**
     * 移除取消的任务
     *
     * @param task
     */
    protected void forgetCancelled(final PendingTask task) {
        if (task == null) {
            return;
        }
        synchronized (lock) {
            cancelledIds.remove(task.id);
        }
    }

    /**
     * 判断task是否被取消
     *
     * @param task
     * @return
     */
    protected boolean isCancelled(final PendingTask task) {
        if (task == null) {
            return false;
        }
        boolean res = false;
        synchronized (lock) {
            res = cancelledIds.contains(task.id);
        }
        return res;
    }

    /**
     * 移除待执行Schedule任务
     *
     * @param id
     * @return
     */
    protected boolean removeScheduled(final long id) {
        synchronized (lock) {
            // Linear search over the heap; the iterator visits elements in no particular order,
            // but removing through it keeps the priority ordering intact.
            for (final Iterator<PendingTask> iterator = scheduledTasks.iterator(); iterator.hasNext(); ) {
                final PendingTask task = iterator.next();
                if (task != null && task.id == id) {
                    iterator.remove();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 移除待执行pending任务
     *
     * @param id
     * @return
     */
    protected boolean removePending(final long id) {
        synchronized (lock) {
            for (final Iterator<PendingTask> iterator = pendingTasks.iterator(); iterator.hasNext(); ) {
                final PendingTask task = iterator.next();
                if (task != null && task.id == id) {
                    iterator.remove();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 运行Queue
     */
    @Override
    public int run() {
        // Synchronizing on this makes the idle check and the state change atomic with getState and
        // setState, so two concurrent run calls cannot both start a thread.
        synchronized (this) {
            if (state != STATE_IDLE) {
                return -1;
            }

            pump = createPump();
            if (pump == null) {
                return -1;
            }
            state = STATE_RUNNING;
        }

        runCount++;
        workerThread = ServiceManager.getInstance().newThread(getQueueName(), new NoTraceRunnable() {
            @Override
            public void run() {
                ServiceManager.getInstance().setThreadPriority(-19);
                pump.loop(AbstractQueue.this);
                // Once loop returns, the queue is finished for good: post and postDelayed then
                // return -1, and so does run.
                setState(STATE_FINISHED);
            }
        });

        workerThread.start();
        return 0;
    }

    /**
     * 执行一个任务
     *
     * @param task
     */
    protected void runTask(final PendingTask task) {
        if (task == null || task.task == null) {
            return;
        }
        // Exceptions from a task are logged and swallowed so they do not propagate to the caller
        // of runTask; Errors are not caught.
        try {
            task.task.execute();
        } catch (final Exception e) {
            CoreLog.e(e, "AbstractQueue::runTask:: exception: " + e.getMessage());
        }
    }

    /**
     * 设置状态,加锁
     */
    protected synchronized void setState(final int state) {
        this.state = state;
    }

    /**
     * 清空数据
     */
    @Override
    public void clear() {
        clearQueues();
    }

    /**
     * 获取状态
     *
     * @return
     */
    protected synchronized int getState() {
        return state;
    }

    /**
     * 创建取数据对象
     *
     * @return
     */
    protected abstract AbstractPump createPump();

    /**
     * 运行Loop
     */
    public abstract void runLoop();

    /**
     * 获取超时时间
     *
     * @return
     */
    public abstract long getTimeout();

    /**
     * 带有id的PendingTask
     */
    protected static class PendingTask implements Comparable<PendingTask> {
        private Task task;
        private long delay;
        private boolean repeat;
        private long id;
        private long submitTime;

        public PendingTask(final Task task, final long delay, final boolean repeat, final long taskId) {
            this.task = task;
            this.delay = delay;
            this.repeat = repeat;
            this.id = taskId;
            // The execute time is counted from when this PendingTask is built, so a task added
            // again with the same delay becomes due that delay after it was added again.
            this.submitTime = TimeTick.now();
        }

        @Override
        public int compareTo(final PendingTask another) {
            // Orders by execute time so the head of the priority queue is the task due first.
            // Explicit comparisons are used, so a Long.MAX_VALUE execute time cannot overflow the
            // way a subtraction would. Tasks due at the same time compare equal, and their
            // relative order in the queue is not fixed.
            long executeTime = getExecuteTime();
            long anotherExcuteTime = another.getExecuteTime();
            if (anotherExcuteTime < executeTime) {
                return  1;
            }
            if (anotherExcuteTime == executeTime) {
                return 0;
            }
            return -1;
        }

        /**
         * 获取执行时间
         *
         * @return
         */
        public long getExecuteTime() {
            // With a delay of Long.MAX_VALUE the result stays Long.MAX_VALUE instead of
            // overflowing when added to submitTime. Example: submitTime 1000 and delay 500 give
            // 1500.
            if (delay == Long.MAX_VALUE) {
                return delay;
            }
            return submitTime + delay;
        }

        /**
         * 获取延迟时间
         *
         * @return
         */
        public long getDelay() {
            return delay;
        }

        /**
         * 获取任务
         *
         * @return
         */
        public Task getTask() {
            return task;
        }

        /**
         * 获取id
         *
         * @return
         */
        public long getId() {
            return id;
        }

        /**
         * 是否重复
         *
         * @return
         */
        public boolean isRepeat() {
            return repeat;
        }
    }
}
