/*
 * Keeps a fixed-capacity, last-in-first-out stack of reusable objects. acquire pops the most
 * recently released object or returns null when the stack is empty. release pushes an object only
 * when the stack has room and does not already hold that object. recycle drops the array, and the
 * next acquire or release allocates a new empty one of the same capacity.
 */
package com.meituan.android.yoda.model.behavior.collection;

import com.meituan.android.yoda.interfaces.IFinalizer;

public class CachePool<T> implements IFinalizer {

    private Object[] items;

    /**
     * Index of the top filled slot; -1 means the pool is empty.
     */
    private int topIndex = -1;

    private int maxSize = 4;

    public CachePool(int maxSize) {
        // A zero or negative size gives an empty array, so release then always returns false and
        // acquire always returns null.
        if (maxSize <= 0) {
            maxSize = 0;
        }
        this.maxSize = maxSize;
        items = new Object[maxSize];
    }

    private void ensureItems() {
        if (items == null) {
            items = new Object[maxSize];
            topIndex = -1;
        }
    }

    /**
     * Compares by identity, not equals, in a linear scan, so the same object cannot be pooled
     * twice.
     */
    private boolean contains(T instance) {
        ensureItems();

        for (int i = 0; i <= topIndex; i++) {
            if (items[i] == instance) {
                return true;
            }
        }
        return false;
    }

    public T acquire() {
        ensureItems();

        // Clearing the slot after popping drops the pool's reference, so the caller holds the only
        // one.
        if (topIndex >= 0) {
            Object instance = items[topIndex];
            items[topIndex] = null;
            topIndex--;
            return (T) instance;
        }
        return null;
    }

    public boolean release(T instance) {
        if (instance == null || contains(instance)) {
            return false;
        }
        ensureItems();
        // With maxSize 4 and topIndex 3 the pool is full and the instance is rejected; the caller
        // keeps it.
        if (topIndex < items.length - 1) {
            items[++topIndex] = instance;
            return true;
        }
        return false;
    }

    @Override
    public void recycle() {
        items = null;
        topIndex = -1;
    }
}
