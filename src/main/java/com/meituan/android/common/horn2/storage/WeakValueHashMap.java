package com.meituan.android.common.horn2.storage;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Map whose values are held only weakly, so an entry can go away once its value is collected. Each
 * reference carries its key and is registered with one queue; cleanQueue drains that queue, and
 * get calls it before reading.
 */
public class WeakValueHashMap<K, V> {

    @GuardedBy("this")
    private final HashMap<K, WeakReference<V>> map = new HashMap<>();
    private final ReferenceQueue<V> referenceQueue = new ReferenceQueue<>();

    @SuppressWarnings("unchecked")
    public void cleanQueue() {
        WeakReferenceWithKey<K, V> ref;
        while ((ref = (WeakReferenceWithKey<K, V>) referenceQueue.poll()) != null) {
            synchronized (this) {
                // Removes the entry only if the key still maps to this exact reference. A newer
                // put for the same key has replaced it and must stay.
                if (map.get(ref.key) == ref) {
                    map.remove(ref.key);
                }
            }
        }
    }

    @Nullable
    public V get(K key) {
        cleanQueue();
        synchronized (this) {
            WeakReference<V> ref = map.get(key);
            // Returns null when the key is absent, and also when the value has been collected but
            // the queue has not yet been drained.
            return ref != null ? ref.get() : null;
        }
    }

    /**
     * Does not drain the queue; stale entries are removed on the next get or cleanQueue.
     */
    public void put(@NonNull K key, @NonNull V value) {
        WeakReferenceWithKey<K, V> ref = new WeakReferenceWithKey<>(key, value, referenceQueue);
        synchronized (this) {
            map.put(key, ref);
        }
    }

    /**
     * Keeps the key so that a dequeued reference can find and remove its own map entry.
     */
    private class WeakReferenceWithKey<K, T> extends WeakReference<T> {

        private final K key;

        public WeakReferenceWithKey(K key, T referent, ReferenceQueue<? super T> q) {
            super(referent, q);
            this.key = key;
        }
    }
}
