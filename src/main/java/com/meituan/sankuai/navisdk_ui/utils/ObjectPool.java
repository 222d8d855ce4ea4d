package com.meituan.sankuai.navisdk_ui.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A LIFO pool. acquire reuses the most recently released item or calls createItem when the pool is
 * empty. release skips null but does not check for duplicates.
 */
public abstract class ObjectPool<T> {
    private final List<T> pool = new ArrayList<>();

    public abstract T createItem();

    public T acquire() {
        if (pool.isEmpty()) return createItem();
        return pool.remove(pool.size() - 1);
    }

    public void release(T item) {
        if (null == item) return;
        pool.add(item);
    }

    public void releaseAll(List<T> items) {
        if (null == items) return;
        for (int i = 0; i < items.size(); i++) {
            release(items.get(i));
        }
    }

    public void clear() {
        pool.clear();
    }
}
