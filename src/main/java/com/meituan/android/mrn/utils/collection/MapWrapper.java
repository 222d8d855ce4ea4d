/*
 * Implements Map by forwarding every call unchanged to the map given at construction. The field is
 * protected so subclasses such as BiMap can override the mutating methods and keep extra state
 * beside it; methods they leave alone still act on the wrapped map directly, including its live
 * keySet, values and entrySet views.
 */
package com.meituan.android.mrn.utils.collection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class MapWrapper<K, V> implements Map<K, V> {
    /**
     * Stored as given, not copied, so changes made to it elsewhere show through.
     */
    protected Map<K, V> map;

    protected MapWrapper(Map<K, V> map) {
        this.map = map;
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public boolean containsKey(@Nullable Object key) {
        return this.map.containsKey(key);
    }

    @Override
    public boolean containsValue(@Nullable Object value) {
        return this.map.containsValue(value);
    }

    @NonNull
    @Override
    public Set<Entry<K, V>> entrySet() {
        return this.map.entrySet();
    }

    @Nullable
    @Override
    public V get(@Nullable Object key) {
        return this.map.get(key);
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @NonNull
    @Override
    public Set<K> keySet() {
        return this.map.keySet();
    }

    @Nullable
    @Override
    public V put(@NonNull K key, @NonNull V value) {
        return this.map.put(key, value);
    }

    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> map) {
        this.map.putAll(map);
    }

    @Nullable
    @Override
    public V remove(@Nullable Object key) {
        return this.map.remove(key);
    }

    @Override
    public int size() {
        return this.map.size();
    }

    @NonNull
    @Override
    public Collection<V> values() {
        return this.map.values();
    }
}
