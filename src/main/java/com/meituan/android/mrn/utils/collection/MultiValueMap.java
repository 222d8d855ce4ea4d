/*
 * Maps each key to a collection of values, creating the key map only on the first add. A Config
 * chooses the map type, the collection type and whether a value may repeat under one key;
 * createConcurrent and createWeak supply preset Configs. Adds go through getOrCreateCollection,
 * and removal drops a key once its collection empties, though addAll with an empty collection
 * still leaves an empty one. Reads before any add return null, false, zero or empty.
 */
package com.meituan.android.mrn.utils.collection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiValueMap<K, V> {

    public static class Config<K, V> {

        public Map<K, Collection<V>> createMap() {
            return new HashMap<K, Collection<V>>();
        }

        public Collection<V> createCollection() {
            return new ArrayList<V>();
        }

        /**
         * When false, put and addAll check contains before adding, a linear scan for the default
         * ArrayList.
         */
        public boolean allowsDuplicates() {
            return false;
        }
    }

    protected final Config<K, V> config;
    /**
     * Null until the first put or addAll.
     */
    protected Map<K, Collection<V>> collections;

    public MultiValueMap() {
        this.config = new Config<K, V>();
    }

    public void clear() {
        if (this.collections != null) {
            this.collections.clear();
        }
    }

    public boolean containsKey(@Nullable K key) {
        return this.collections != null && this.collections.containsKey(key);
    }

    public boolean containsValue(@Nullable V value) {
        // Scans every key's collection, so the cost grows with the total number of values.
        for (Collection<V> values : this.values()) {
            if (values.contains(value)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Collection<V> get(@Nullable K key) {
        return this.getCollection(key);
    }

    protected Collection<V> getCollection(@Nullable K key) {
        return this.collections == null ? null : this.collections.get(key);
    }

    /** Returns the value collection for the key, creating the map and the collection on demand. */
    protected synchronized Collection<V> getOrCreateCollection(@Nullable K key) {
        // Synchronized on this, so concurrent first adds do not each create and install a separate
        // map or collection; reads are not synchronized.
        if (this.collections == null) {
            this.collections = this.config.createMap();
        }
        Collection<V> collection = this.collections.get(key);
        if (collection == null) {
            collection = this.config.createCollection();
            this.collections.put(key, collection);
        }
        return collection;
    }

    public boolean isEmpty() {
        return this.collections == null || this.collections.isEmpty();
    }

    @NonNull
    public Set<Map.Entry<K, Collection<V>>> entries() {
        // A live view of the backing map, or an immutable empty set before any add.
        final Set<Map.Entry<K, Collection<V>>> set = this.collections == null ? null : this.collections.entrySet();
        if (set == null) {
            return Collections.emptySet();
        }
        return set;
    }

    @NonNull
    public Set<K> keySet() {
        final Set<K> keys = this.collections == null ? null : this.collections.keySet();
        if (keys == null) {
            return Collections.emptySet();
        }
        return keys;
    }

    @Nullable
    public V put(@Nullable K key, @Nullable V value) {
        final Collection<V> values = this.getOrCreateCollection(key);
        if (this.config.allowsDuplicates()) {
            values.add(value);
        } else {
            if (!values.contains(value)) {
                values.add(value);
            }
        }
        // Returns the argument whether or not it was added, so the result does not reveal a
        // duplicate.
        return value;
    }

    public void putAll(Map<? extends K, Collection<? extends V>> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<? extends K, ? extends Collection<? extends V>> entry : map.entrySet()) {
            this.addAll(entry.getKey(), entry.getValue());
        }
    }


    @Nullable
    public Collection<? extends V> addAll(@Nullable K key, @Nullable Collection<? extends V> values) {
        // A null collection adds nothing and creates no key; an empty one still creates the key
        // with an empty collection.
        if (values == null) {
            return null;
        }
        final Collection<V> collection = this.getOrCreateCollection(key);
        if (this.config.allowsDuplicates()) {
            collection.addAll(values);
        } else {
            for (V value : values) {
                if (!collection.contains(value)) {
                    collection.add(value);
                }
            }
        }
        return values;
    }

    @Nullable
    public V remove(@Nullable K key, V value) {
        final Collection<V> values = this.getCollection(key);
        if (values == null) {
            return null;
        }
        // Returns the argument itself on success, which lets removeValue compare by identity.
        // Example: with {a=[1, 2]}, remove(a, 1) returns 1 and leaves [2]; then remove(a, 2)
        // empties the list and drops key a.
        if (!values.remove(value)) {
            value = null;
        }
        if (values.size() <= 0) {
            this.removeAll(key);
        }
        return value;
    }

    @Nullable
    public Collection<V> removeAll(@Nullable K key) {
        return this.collections == null ? null : this.collections.remove(key);
    }

    public V removeValue(V value) {
        if (this.collections == null || value == null) {
            return null;
        }
        boolean exist = false;
        // iterate over a copy: remove() drops keys whose collection becomes empty
        for (K key : new ArrayList<>(this.collections.keySet())) {
            final V removed = this.remove(key, value);
            // Identity works because remove hands back the very object passed in, or null.
            if (removed == value) {
                exist = true;
            }
        }
        return exist ? value : null;
    }

    public int size() {
        // Counts keys, not values.
        return this.collections == null ? 0 : this.collections.size();
    }

    public @NonNull
    Collection<Collection<V>> values() {
        final Collection<Collection<V>> list = this.collections == null ? null : this.collections.values();
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    public MultiValueMap(Config<K, V> config) {
        Objects.requireNonNull(config, "MultiValueMap: The param config is null");
        this.config = config;
    }

    /**
     * ConcurrentHashMap throws on a null key, so this variant cannot take one;
     * CopyOnWriteArrayList copies its array on each change, so iteration never sees a half-done
     * update.
     */
    public static <K, V> MultiValueMap<K, V> createConcurrent() { // 线程安全
        return new MultiValueMap<>(new Config<K, V>() {
            @Override
            public Collection<V> createCollection() {
                return new CopyOnWriteArrayList<>();
            }

            @Override
            public Map<K, Collection<V>> createMap() {
                return new ConcurrentHashMap<>();
            }
        });
    }

    /**
     * WeakHashMap drops an entry, with its whole value collection, once its key is no longer
     * strongly reachable; collections stay the default ArrayList.
     */
    public static <K, V> MultiValueMap<K, V> createWeak() { // key 使用弱引用
        return new MultiValueMap<>(new Config<K, V>() {
            @Override
            public Map<K, Collection<V>> createMap() {
                return new WeakHashMap<>();
            }
        });
    }
}
