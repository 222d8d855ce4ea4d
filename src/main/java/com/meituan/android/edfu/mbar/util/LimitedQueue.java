/*
 * Fixed-size blocking queue whose offer drops elements from the head, the oldest, until the new
 * element fits, so it keeps the most recent items.
 */
package com.meituan.android.edfu.mbar.util;

import java.util.concurrent.ArrayBlockingQueue;

public class LimitedQueue<E> extends ArrayBlockingQueue<E> {

    private int capacity;

    public LimitedQueue(int capacity) {
        super(capacity);
        this.capacity = capacity;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > capacity) {
            super.remove();
        }
        return true;
    }

    @Override
    public boolean offer(E e) {
        // Evicts the oldest elements until the new one is stored, then returns true.
        while (!super.offer(e)) {
            // poll removes from the head, so with capacity 2 holding [a, b], offering c leaves [b,
            // c].
            super.poll();
        }
        while (size() > capacity) {
            super.remove();
        }
        return true;
    }
}
