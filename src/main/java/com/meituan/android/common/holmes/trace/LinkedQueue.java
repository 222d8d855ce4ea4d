/*
 * A queue bounded by a separate counter, with a blocking take for waiting readers and drain to
 * hand over every element at once.
 */
package com.meituan.android.common.holmes.trace;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkedQueue<T> {

    private volatile ConcurrentLinkedQueue<T> queue;

    private AtomicBoolean waiting = new AtomicBoolean(false);
    private final Object lock = new Object();

    private int capacity;
    private AtomicInteger size = new AtomicInteger();

    public LinkedQueue(int capacity) {
        this.capacity = capacity;
        this.queue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Null is rejected with NullPointerException, and a full queue returns false without adding;
     * the waiting flag lets offer skip the lock unless a reader is asleep.
     */
    public boolean offer(T val) {
        if (val == null) {
            throw new NullPointerException();
        }
        AtomicInteger count = size;
        if (count.get() >= capacity) {
            return false;
        }
        if (queue.offer(val)) {
            count.incrementAndGet();
        }
        if (waiting.compareAndSet(true, false)) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        return true;
    }

    public T take() throws InterruptedException {
        AtomicInteger count = size;
        if (queue.isEmpty()) {
            synchronized (lock) {
                waiting.set(true);
                // The re-check under the lock catches an element offered before waiting was set.
                // After waking, poll returns null if the queue has been emptied again, so callers
                // must allow a null result.
                if (queue.isEmpty()) {
                    lock.wait();
                }
            }
        }
        T val = queue.poll();
        if (val != null) {
            count.decrementAndGet();
        }
        return val;
    }

    public Collection<T> drain() {
        // The current queue object itself goes to the caller and a new one replaces it; an empty
        // queue returns null.
        Collection<T> drain = queue;
        if (drain.isEmpty()) {
            return null;
        }
        size.getAndSet(0);
        queue = new ConcurrentLinkedQueue<>();
        return drain;
    }

}
