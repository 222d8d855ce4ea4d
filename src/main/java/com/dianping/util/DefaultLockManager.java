/*
 * Hands out one ReentrantLock per key and keeps a map entry only while some thread holds or is
 * acquiring that key's lock. Each acquire path first raises the key's reference count through
 * acquireRef and then locks. A failed or interrupted attempt, and each unlock, lowers the count
 * through releaseRef, which removes the entry at zero. Map and count changes run under the refMap
 * monitor, while blocking on the lock itself happens outside it.
 */
package com.dianping.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 *   一个通用锁管理类，
 *   映射表数目是可控的，不会出现一直增长的情况。
 */
public class DefaultLockManager<K> implements LockManager<K> {

    /**
     * Pairs a key's lock with the number of threads that have claimed it; guarded by the refMap
     * monitor.
     */
    private static class Ref {
        ReentrantLock lock = new ReentrantLock();
        int refCount = 0;
    }

    private HashMap<K, Ref> refMap;
    private LinkedList<Ref> refPool = new LinkedList<Ref>();

    public DefaultLockManager() {
        this(16);
    }

    public DefaultLockManager(int capacity) {
        refMap = new HashMap<K, Ref>(capacity);
    }

    private ReentrantLock releaseRef(K key) {
        synchronized (refMap) {
            Ref ref = refMap.get(key);
            if (ref == null)
                return null;
            --ref.refCount;
            if (ref.refCount == 0) {
                refMap.remove(key);
            }
            return ref.lock;
        }
    }

    /**
     * Reuses the key's existing entry, otherwise takes a pooled Ref or a new one, so concurrent
     * callers on one key share one lock.
     */
    private ReentrantLock acquireRef(K key) {
        synchronized (refMap) {
            Ref ref = refMap.get(key);
            if (ref == null) {
                ref = refPool.poll();
                if (ref == null)
                    ref = new Ref();
                refMap.put(key, ref);
            }
            ++ref.refCount;
            return ref.lock;
        }
    }

    @Override
    public void unlock(K key) {
        forceUnlock(key);
    }

    @Override
    public boolean tryLockTimed(K key, long time, TimeUnit unit) throws InterruptedException {
        ReentrantLock lock = acquireRef(key);
        boolean locked = false;
        try {
            // The finally block gives the reference back both on timeout and on interruption.
            locked = lock.tryLock(time, unit);
        } finally {
            if (!locked)
                releaseRef(key);
        }
        return locked;
    }

    @Override
    public boolean tryLock2(K key) {
        if (!acquireRef(key).tryLock()) {
            releaseRef(key);
            return false;
        }
        return true;
    }

    @Override
    public void lock2(K key) throws InterruptedException {
        ReentrantLock lock = acquireRef(key);
        try {
            lock.lockInterruptibly();
        } catch (InterruptedException e) {
            releaseRef(key);
            throw e;
        }
    }

    /**
     * Throws IllegalMonitorStateException when no entry exists for the key.
     */
    @Override
    public void forceUnlock(K key) {
        ReentrantLock lock = releaseRef(key);
        if (lock == null)
            throw new IllegalMonitorStateException();
        lock.unlock();
    }

    @Override
    public String toString() {
        return "DefaultLockManager, holding=" + getHoldingCount() + ", reuses=" + getReuseCount();
    }

    public int getHoldingCount() {
        return refMap.size();
    }

    public int getReuseCount() {
        return refPool.size();
    }

}
