// Stand-in for the design library's object pool (keeps recycled instances; prepare fills it to a size with new ones).
package com.meituan.roodesign.widgets.internal.pool;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class BaseKeyPool<T extends Poolable> {
    private final Queue<T> queue = new ArrayDeque<>();

    protected abstract T create();

    public synchronized void prepare(int size) {
        while (queue.size() < size) {
            queue.offer(create());
        }
    }

    public synchronized void offer(T item) {
        queue.offer(item);
    }
}
