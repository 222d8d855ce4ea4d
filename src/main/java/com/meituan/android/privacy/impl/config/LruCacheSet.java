package com.meituan.android.privacy.impl.config;

import android.util.LruCache;

import java.util.Set;

/**
 * A thread-guarded set of up to maxNum keys, backed by an LruCache in which every value is true.
 * Counted adds stop for good after maxNum first-time insertions. Uncounted adds always insert and
 * may evict the least recently used key.
 */
class LruCacheSet<T> {

    private final LruCache<T, Boolean> mCache;
    private final int mMaxNum;
    /**
     * Counts only limited insertions and never decreases, even when the cache evicts entries.
     */
    private int mCurrentNum = 0;

    LruCacheSet(int maxNum) {
        mMaxNum = maxNum;
        mCache = new LruCache<>(maxNum);
    }

    void add(T key, boolean limitNum) {
        if (!limitNum) {
            synchronized (this) {
                mCache.put(key, true);
            }
            return;
        }
        // Unlocked pre-check for a cheap exit, repeated under the lock so two threads cannot both
        // take the last slot; with maxNum 30, the 31st distinct limited add is ignored.
        if (mCurrentNum < mMaxNum) {
            synchronized (this) {
                if (mCurrentNum < mMaxNum) {
                    // get also marks an existing key as recently used; repeated keys do not
                    // consume a slot.
                    if (mCache.get(key) == null) {
                        ++mCurrentNum;
                        mCache.put(key, true);
                    }
                }
            }
        }
    }

    public Set<T> getKeys() {
        synchronized (this) {
            // snapshot returns a copy, so callers can iterate it outside the lock.
            return mCache.snapshot().keySet();
        }
    }

    @Override
    public String toString() {
        Set<T> keys;
        synchronized (this) {
            keys = mCache.snapshot().keySet();
        }
        StringBuilder sb = new StringBuilder();
        for (T t : keys) {
            sb.append(t);
            sb.append(",");
        }
        if (sb.length() > 0) {
            // Drops the trailing comma.
            sb.setLength(sb.length() - 1);
        }
        return "LruCacheSet{" +
                "mCurrentNum=" + mCurrentNum +
                ", mMaxNum=" + mMaxNum +
                ", mCache=" + sb.toString() +
                '}';
    }
}
