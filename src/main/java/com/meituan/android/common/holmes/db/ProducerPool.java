/*
 * Recycles TraceLog objects through one process-wide pool so that trace recording can reuse them
 * instead of allocating new ones. obtain takes a pooled record and overwrites its method, thread,
 * process and version fields, or builds a new record when the queue is empty. recycle and
 * recycleAll return records to the queue while a separate counter is at or under MAX_POOL_SIZE,
 * and clear resets both. The counter exists because ConcurrentLinkedQueue.size() has to walk the
 * whole queue.
 */
package com.meituan.android.common.holmes.db;

import android.support.annotation.NonNull;

import com.meituan.android.common.holmes.bean.TraceLog;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TraceLog DB producer buffer pool
 */
public class ProducerPool {

    public static final int MAX_POOL_SIZE = 1000;

    //pool
    private ConcurrentLinkedQueue<TraceLog> pool = new ConcurrentLinkedQueue<>();
    //pool size, updated without locking
    private AtomicInteger size = new AtomicInteger(0);
    //process id
    private int processId = android.os.Process.myPid();

    private static class SubHolder {
        private static final ProducerPool INSTANCE = new ProducerPool();
    }

    public static ProducerPool getInstance() {
        return SubHolder.INSTANCE;
    }

    /**
     * Get a TraceLogRecord, reusing a pooled one when available.
     */
    public TraceLog obtain(@NonNull String methodNumber, @NonNull Thread thread, String versionName) {
        TraceLog record = pool.poll();
        if (record != null) {
            record.methodNumber = methodNumber;
            record.threadName = thread.getName();
            record.threadId = thread.getId();
            // processId was read once when the pool was created, so reused and new records both
            // carry the pid of the process that owns this pool.
            record.processId = processId;
            record.versionName = versionName;
            size.decrementAndGet();
            return record;
        }
        return create(methodNumber, thread, versionName);
    }

    private TraceLog create(@NonNull String methodNumber, @NonNull Thread thread, String versionName) {
        return new TraceLog(methodNumber, versionName, processId, thread.getId(), thread.getName());
    }

    /**
     * Recycle the single TraceLogRecord; dropped when the pool is full.
     */
    public void recycle(TraceLog record) {
        if (record == null) {
            return;
        }
        // The cap is checked before adding: at size 1000 one more record is still accepted, giving
        // 1001, and recycleAll at size 1000 with 300 records reaches 1300; records refused here
        // are just not kept.
        if (size.get() <= MAX_POOL_SIZE) {
            size.incrementAndGet();
            pool.add(record);
        }
    }

    /**
     * Recycle all TraceLogRecords.
     */
    public void recycleAll(Collection<TraceLog> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        if (size.get() <= MAX_POOL_SIZE) {
            size.addAndGet(records.size());
            pool.addAll(records);
        }
    }

    public void clear() {
        pool.clear();
        size.set(0);
    }
}
