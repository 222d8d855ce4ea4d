package com.dianping.imagemanager.image.cache.disklrucache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per key, so that two writers of the same key take turns while other keys go on.
 * A key's lock is dropped when its last holder or waiter leaves.
 */
final class DiskCacheWriteLocker {
    private final Map<String, WriteLock> locks = new HashMap<>();

    void lock(String key) {
        WriteLock writeLock;
        synchronized (this) {
            writeLock = locks.get(key);
            if (writeLock == null) {
                writeLock = new WriteLock();
                locks.put(key, writeLock);
            }
            writeLock.users++;
        }
        writeLock.lock.lock();
    }

    void unlock(String key) {
        WriteLock writeLock;
        synchronized (this) {
            writeLock = locks.get(key);
            if (writeLock == null || writeLock.users <= 0) {
                throw new IllegalStateException("Key " + key + " is not locked");
            }
            if (--writeLock.users == 0) {
                locks.remove(key);
            }
        }
        writeLock.lock.unlock();
    }

    private static final class WriteLock {
        final ReentrantLock lock = new ReentrantLock();
        int users;
    }
}
