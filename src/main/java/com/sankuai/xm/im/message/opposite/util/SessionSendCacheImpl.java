/*
 * Collects items per session and hands them to the subclass in one delayed onFlush call. cacheSend
 * appends the items, then schedules a single CollectionTask on the thread pool, or refreshes the
 * one already held. When the task fires, flush drops the task reference and swaps out the whole
 * pending map under the lock. It then passes that snapshot to onFlush without holding the lock,
 * and reschedules if items arrived in the meantime. Every access to pendingSends goes through
 * methods synchronized on the instance.
 */
package com.sankuai.xm.im.message.opposite.util;

import com.sankuai.xm.base.trace.CollectionTask;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用缓存容器，可通过继承类扩展数据类型
 */
public abstract class SessionSendCacheImpl<S> {

    // 触发执行flush()的延迟时间
    private long delay;

    // 暂存待发送列表
    private HashMap<SessionId, List<S>> pendingSends = new HashMap<>();

    // 上报的定时任务
    private CollectionTask flushTask;

    protected SessionSendCacheImpl(long delay) {
        this.delay = delay;
        flushTask = null;
    }

    /**
     * A null session or list is ignored. An existing session's list gets the items appended,
     * duplicates included. A new session gets its own copy, so later changes to the caller's list
     * do not reach the cache. An empty input list still creates an empty entry.
     */
    private synchronized void addToCache(SessionId sessionId, List<S> items) {
        if (sessionId == null || items == null) {
            return;
        }
        if (pendingSends.containsKey(sessionId)) {
            pendingSends.get(sessionId).addAll(items);
        } else {
            List<S> newArrayList = new ArrayList<>();
            newArrayList.addAll(items);
            pendingSends.put(sessionId, newArrayList);
        }
    }

    /**
     * 取消已调度的上报任务
     */
    private synchronized void cancelFlushTask() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
    }

    /**
     * Returns true only if some session holds at least one item, so empty entries left by
     * addToCache with an empty list do not trigger a reschedule.
     */
    private synchronized boolean hasPending() {
        Set<SessionId> keys = pendingSends.keySet();
        for (SessionId sessionId : keys) {
            List<S> items = pendingSends.get(sessionId);
            if (items != null && items.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 上报、取消上报任务、缓存消息。该函数非原子操作
     */
    private void flush() {
        // Clearing the task reference first means a cacheSend arriving while onFlush runs
        // schedules a fresh task instead of touching the one that is executing.
        cancelFlushTask();

        // 获取pendingSends
        Map<SessionId, List<S>> todos = drainPending();

        // 上报
        onFlush(todos);

        // 重新调度
        if (hasPending()) {
            // Items cached during onFlush are picked up here. If such a cacheSend already created
            // a new task, this call refreshes that task rather than adding a second one.
            scheduleFlush();
        }
    }

    /**
     * Called on the scheduler thread without the instance lock, with a map no other caller holds.
     * The map can be empty, for example after cacheSend was called with a null session, which
     * still schedules a flush.
     */
    protected abstract void onFlush(Map<SessionId, List<S>> todos);

    /**
     * 该函数是一个原子操作，后续对pendingSends的操作都必须与该函数同步
     * @return 待发送消息
     */
    private synchronized Map<SessionId, List<S>> drainPending() {
        // The existing lists move into the snapshot and the field is cleared, so later additions
        // go into new lists and never change what onFlush is processing.
        HashMap<SessionId, List<S>> retPendingSends = new HashMap<>();
        if (pendingSends != null) {
            retPendingSends.putAll(pendingSends);
            pendingSends.clear();
        }
        return retPendingSends;
    }

    private synchronized void scheduleFlush() {
        // While a task is held, new sends only refresh it, so at most one flush task per instance
        // exists at a time.
        if (null != flushTask) {
            flushTask.refresh();
        }else{
            flushTask = new CollectionTask() {
                private TraceInfo traceInfo = Tracing.getTraceInfo();
                @Override
                public void execute() {
                    flush();
                }
            };
            ThreadPoolScheduler.getInstance().schedule(25, flushTask, delay);
        }
    }

    /**
     * 缓存发送任务
     * @param todos 发送任务
     */
    public void cacheSend(SessionId sessionId, List<S> todos) {
        addToCache(sessionId, todos);

        // 重新调度
        scheduleFlush();
    }

    /**
     * 过滤掉该会话缓存中已存在的项
     * @param todos 待过滤的项
     */
    public synchronized List<S> filterUncached(SessionId sessionId, List<S> todos) {
        if (sessionId == null || todos == null || !pendingSends.containsKey(sessionId)) {
            return todos;
        }

        List<S> uuidList = pendingSends.get(sessionId);
        List<S> alreadyReads = new ArrayList<>();
        for (S item : todos) {
            if (uuidList.contains(item)) {
                continue;
            }
            alreadyReads.add(item);
        }

        return alreadyReads;
    }
}
