/*
 * Keeps a list of items guarded by a read-write lock, optionally capped at a threshold, with the
 * oldest items dropped first. Items that implement IFinalizer are recycled when they are trimmed
 * or cleared. In combine mode an added item that compares equal to a stored one is merged into it
 * and recycled instead of being appended. snapshot turns the items into strings under the lock and
 * can clear them in the same step.
 */
package com.meituan.android.yoda.model.behavior.collection;

import com.meituan.android.yoda.interfaces.IFinalizer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Storage<T> {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private boolean canCombine;
    private LinkedList<T> items;
    /**
     * -1 means no cap on the number of items.
     */
    private int threshold = -1;

    public Storage() {
        this(-1, false);
    }

    public Storage(boolean canCombine) {
        this(-1, canCombine);
    }

    public Storage(int threshold) {
        this(threshold, false);
    }

    public Storage(int threshold, boolean canCombine) {
        this.canCombine = canCombine;
        // Any threshold of zero or less becomes -1, which means unbounded.
        this.threshold = threshold > 0 ? threshold : -1;
        items = new LinkedList<T>() {
            // Trimming runs before each append: with threshold 15 and 15 items, one is removed and
            // the new one added, so the size never exceeds the threshold.
            private void trimToThreshold() {
                if (Storage.this.threshold != -1) {
                    while (size() >= Storage.this.threshold) {
                        removeFirst();
                    }
                }
            }

            @Override
            public void addLast(T object) {
                trimToThreshold();
                super.addLast(object);
            }

            @Override
            public void clear() {
                // Only the first element is type-checked, and then every element is cast and
                // recycled, so this relies on the list holding a single item type.
                if (size() > 0 && get(0) instanceof IFinalizer) {
                    Iterator<T> iterator = iterator();
                    while (iterator.hasNext()) {
                        ((IFinalizer) iterator.next()).recycle();
                    }
                }
                super.clear();
            }

            // The removed item is recycled before it is returned, so callers get an object already
            // handed back to its pool.
            @Override
            public T removeFirst() {
                T first = super.removeFirst();
                if (first instanceof IFinalizer) {
                    Object itm = first;
                    ((IFinalizer) itm).recycle();
                }
                return first;
            }
        };
    }

    public void add(T item) {
        try {
            lock.writeLock().lock();
            // In combine mode the first stored item that compares equal absorbs the new one, found
            // by a linear scan; only when none matches is the new item appended.
            if (canCombine) {
                if (item instanceof Comparable && (item instanceof Combine)) {
                    for (T t : items) {
                        if (((Comparable) item).compareTo(t) == 0) {
                            ((Combine) t).combine(item);
                            IFinalizer.Impl.recycleObject(item);
                            return;
                        }
                    }
                    items.addLast(item);
                } else {
                    // Combine mode requires each added item to implement both Comparable and
                    // Combine; otherwise the add fails with this exception.
                    throw new RuntimeException("you must implement interface:Combine and Comparable");
                }
            } else {
                items.addLast(item);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void clear2() {
        try {
            lock.writeLock().lock();
            items.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Clearing changes the list, so that path takes the write lock; a read-only snapshot can share
     * the read lock with other readers.
     */
    public String[] snapshot(boolean clearAfter) {
        if (clearAfter) {
            try {
                lock.writeLock().lock();
                String[] readings = itemsToStrings();
                // The strings are built before clear recycles the items, since recycled entries
                // may no longer hold their data.
                items.clear();
                return readings;
            } finally {
                lock.writeLock().unlock();
            }
        } else {
            try {
                lock.readLock().lock();
                return itemsToStrings();
            } finally {
                lock.readLock().unlock();
            }
        }
    }

    /**
     * Callers must hold the lock; the array is sized to the list, so an empty list gives an empty
     * array.
     */
    private String[] itemsToStrings() {
        String[] readings = new String[items.size()];
        int index = 0;
        for (T t : items) {
            readings[index] = t.toString();
            index++;
        }
        return readings;
    }

    public int size2() {
        try {
            lock.readLock().lock();
            return items.size();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Used by add in combine mode: the stored item merges the matching new item into itself.
     */
    public interface Combine<T> {
        void combine(T combineTarget);
    }
}
