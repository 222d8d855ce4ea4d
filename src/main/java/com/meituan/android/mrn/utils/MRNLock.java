package com.meituan.android.mrn.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts lock calls; nothing here blocks a thread.
 */
public class MRNLock {
    protected AtomicInteger count = new AtomicInteger(0);

    /**
     * Decrements the lock count, never going below zero.
     */
    public void unlock() {
        if (!isLocked()) {
            return;
        }
        // A concurrent unlock can also pass the check, so a negative count is reset to zero.
        int newCount = count.decrementAndGet();
        if (newCount < 0) {
            count.set(0);
        }
    }

    /**
     * Whether the lock count is above zero.
     */
    public boolean isLocked() {
        return count.get() > 0;
    }

    /**
     * Increments the lock count.
     */
    public void lock() {
        count.incrementAndGet();
    }
}
