/*
 * A single-slot hand-off between threads. put stores a value under the lock and wakes one waiter
 * when it is non-null. take blocks until a value is present, then clears the slot and returns it.
 * takeWithTimeout does the same but returns null once the timeout runs out. A second put before
 * any take overwrites the first value.
 */
package com.dianping.nvnetwork.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingItem<T> {

    private volatile  T value;
    final Lock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();

    public void put(T t) {
        lock.lock();
        try {
            this.value = t;
            // Putting null only clears the slot and wakes nobody, so a waiting taker keeps
            // waiting.
            if(value != null)
                condition.signal();
        } finally {
            lock.unlock();
        }
    }

    public T take() throws InterruptedException {
        lock.lock();
        try {
            // The loop re-checks after each wake-up, so a spurious wake-up or a null put never
            // returns null.
            while (value ==null) {
                condition.await();
            }
            T rtn = value;
            value = null;
            return rtn;
        } finally {
            lock.unlock();
        }
    }


    /**
     * @param timeout ms
     */
    public T takeWithTimeout(long timeout) throws InterruptedException {
        lock.lock();
        try {
            long nanos = TimeUnit.MILLISECONDS.toNanos(timeout);
            while (true) {
                if(value != null) {
                    T rtn = value;
                    value = null;
                    return  rtn;
                } else {
                    // No time left means the full timeout passed without a value.
                    if(nanos <= 0)
                        return null;
                    // awaitNanos returns the time still left, so a 100 ms timeout starts at
                    // 100,000,000 ns and shrinks with each wake-up that finds no value.
                    nanos = condition.awaitNanos(nanos);
                }
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the volatile field without the lock and leaves the slot filled.
     */
    public T getValue() {
        return value ;
    }
}
