/*
 * Collects trace calls from any thread and turns them into batches for Consumer. log filters each
 * call through Checker and offers a pooled TraceLog to a 6000-entry LinkedQueue. One worker thread
 * takes entries and runs process, which stamps sequence and time, feeds Checker, and hands pending
 * to the consumer once it passes 600 entries. Task entries added with addTask or logTagged travel
 * through the same queue, so they are handled after every entry offered before them, and each one
 * flushes pending together with the task.
 */
package com.meituan.android.common.holmes.trace;

import android.os.Process;
import android.support.annotation.NonNull;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.db.ProducerPool;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 负责日志组装、归并和落库
 */
public class Producer {

    private static final int TAIL_SIZE = 5;
    /**
     * The field is static, so sequence numbers keep rising across all Producer instances.
     */
    private static AtomicLong sequence = new AtomicLong();

    private List<TraceLog> pending = null;
    private List<TraceLog> taggedLogs = null;
    private Checker checker = new Checker();
    private LinkedQueue<TraceLog> queue = new LinkedQueue<>(6000);


    private Consumer consumer;

    public Producer() {
        pending = new LinkedList<>();
        consumer = new Consumer();
        startWorker();
    }

    private void startWorker() {
        Jarvis.newThread("Holmes-Producer", new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The loop ends when tracing is disabled; a take error goes to handleError and the
                // loop continues.
                while (TraceDelegate.getInstance().isEnabled()) {
                    TraceLog log = null;
                    try {
                        log = queue.take();
                    } catch (Throwable e) {
                        TraceDelegate.getInstance().handleError(e, false);
                    }
                    if (log != null) {
                        process(log);
                    }
                }
            }
        }).start();
    }

    /**
     * synchronized with reset, so pending is never cleared in the middle of a process call.
     */
    private synchronized void process(TraceLog log) {
        if (log == null) {
            return;
        }
        if (pending == null) {
            return;
        }
        try {
            // 按日志类型判断是否为任务
            if (log.taskType > 0) {
                // Type 4 comes from logTagged: the last TAIL_SIZE pending entries take the task's
                // tag and are uploaded with it. With 8 pending entries, indices 3 to 7 are tagged;
                // with 3 entries, all three are.
                if (log.taskType == 4) {
                    if (taggedLogs == null) {
                        taggedLogs = new ArrayList<>();
                    }
                    // 取最后5条记录, 设置相同的tag
                    int size = pending.size();
                    String tag = log.tag;
                    if (size > 0) {
                        if (size > TAIL_SIZE) {
                            for (int i = size - TAIL_SIZE; i < size; i++) {
                                TraceLog traceLog = pending.get(i);
                                if (traceLog != null) {
                                    traceLog.tag = tag;
                                    taggedLogs.add(traceLog);
                                }
                            }
                        } else {
                            for (TraceLog traceLog : pending) {
                                if (traceLog == null) {
                                    continue;
                                }
                                traceLog.tag = tag;
                                taggedLogs.add(traceLog);
                            }
                        }
                    }

                    log.seq = sequence.incrementAndGet();
                    log.time = System.currentTimeMillis();
                    taggedLogs.add(log);
                    // taggedLogs is reused, so it is cleared as soon as uploadLogs returns.
                    TraceDelegate.getInstance().uploadLogs(log.tag, taggedLogs);
                    if (taggedLogs != null) {
                        taggedLogs.clear();
                    }
                }
                // The pending list goes to the consumer with the task and a new list takes its
                // place, so the consumer keeps the old list to itself.
                dispatchWithTask(pending, log);
                pending = new LinkedList<>();
                return;
            }

            log.seq = sequence.incrementAndGet();
            log.time = System.currentTimeMillis();

            if (Holmes.getStrategy().isEnabled()) {
                checker.check(log);
            }
            pending.add(log);
            // The batch is dispatched when it reaches 601 entries, so normal batches hold 601
            // logs.
            if (pending.size() > 600) {
                dispatch(pending);
                pending = new ArrayList<>(600);
            }
        } catch (Throwable ignore) {
        }
    }

    private void dispatch(Collection<TraceLog> logs) {
        consumer.enqueue(logs, null);
    }

    private void dispatchWithTask(Collection<TraceLog> logs, TraceLog task) {
        consumer.enqueue(logs, task);
    }

    public void log(@NonNull String method, Thread thread, String anchor) {
        if (!TraceDelegate.getInstance().isEnabled()) {
            return;
        }
        // Blacklisted methods and ignored threads are dropped on the calling thread, before a
        // pooled object is taken or the queue is touched.
        if (checker.isBlacklisted(method)) {
            return;
        }

        // 当前线程在白名单中时直接抛弃数据
        if (checker.isIgnoredThread(thread.getName())) {
            return;
        }

        TraceLog log = ProducerPool.getInstance().obtain(method, thread, anchor);
        // When the queue is full the log is dropped, and a message is printed only when
        // Holmes.isDebug() is true.
        if(!queue.offer(log)) {
            if (Holmes.isDebug()) {
                System.err.println("[holmes -- Producer] \u4e22\u6570\u636e\u4e86.............. ");
            }
        }

    }

    public Set<String> getBlacklist() {
        if (checker != null) {
            return checker.getBlacklist();
        }
        return null;
    }

    public void reset() {
        if (consumer != null) {
            consumer.clear();
        }
        synchronized (this) {
            if (pending != null) {
                pending.clear();
            }
        }
        if (checker != null) {
            // After the checker's executor is shut down, later scans do nothing, but check still
            // buffers logs.
            checker.shutdown();
        }
        ProducerPool.getInstance().clear();
    }

    public boolean addTaskType(int taskType) {
        return addTask(-1, taskType);
    }

    public boolean addTask(int taskId, int taskType) {
        // A task entry carries no method data, only the task id and type; addTask returns false
        // when the queue is full.
        TraceLog task = new TraceLog("", "", -1, -1L, "");
        task.taskId = taskId;
        task.taskType = taskType;
        return queue.offer(task);
    }

    public boolean logTagged(String tag, String method, String anchor, Thread thread) {
        // Built directly instead of taken from ProducerPool, with localLog set and type 4.
        TraceLog log = new TraceLog(method, anchor, Process.myPid(), thread.getId(), thread.getName());
        log.taskId = -1;
        log.localLog = true;
        log.taskType = 4;
        log.tag = tag;
        return queue.offer(log);
    }

}
