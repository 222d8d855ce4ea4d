/*
 * Keeps a one-to-one map in both directions: put, remove and clear update a forward key-to-value
 * map and an inverse value-to-key map together, so each value maps back to exactly one key. Reads
 * left to MapWrapper, such as get and keySet, see only the forward map. getInverse returns a view
 * over the same two maps with their roles swapped, so changes through either side show in both.
 */
package com.meituan.android.mrn.utils.collection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class BiMap<K, V> extends MapWrapper<K, V> implements Map<K, V> {
    protected Map<V, K> inverseMap;
    protected BiMap<V, K> inverse;

    public BiMap() {
        this(new BiMap.Config<K, V>());
    }

    public BiMap<V, K> getInverse() {
        if (this.inverse == null) {
            // Built lazily and given this as its own inverse, so getInverse on the view returns
            // this object.
            this.inverse = new BiMap<>(this.inverseMap, this.map, this);
        }
        return this.inverse;
    }

    @Override
    public void clear() {
        this.map.clear();
        this.inverseMap.clear();
    }

    @Nullable
    @Override
    public V put(@NonNull K key, @NonNull V value) {
        // Example: with {a=1, b=2}, put(a, 2) drops 1 from the inverse, then finds 2 was held by b
        // and drops b, leaving {a=2} and {2=a}.
        V oldValue = this.map.put(key, value);
        if (oldValue != null) {
            this.inverseMap.remove(oldValue);
        }
        K oldKey = this.inverseMap.put(value, key);
        if (oldKey != null && !oldKey.equals(key)) {
            this.map.remove(oldKey);
        }
        return oldValue;
    }

    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> map) {
        for (final Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
            this.put(e.getKey(), e.getValue());
        }
    }

    @Nullable
    @Override
    public V remove(@Nullable Object key) {
        final V value = this.map.remove(key);
        this.inverseMap.remove(value);
        return value;
    }

    public static class Config<K, V> {
        public Map<K, V> createMap() {
            return new HashMap<K, V>();
        }

        public Map<V, K> createInverseMap() {
            return new HashMap<V, K>();
        }
    }

    public BiMap(BiMap.Config<K, V> config) {
        this(config.createMap(), config.createInverseMap(), null);
    }

    protected BiMap(Map<K, V> map, Map<V, K> inverseMap, BiMap<V, K> inverse) {
        super(map);
        this.inverseMap = inverseMap;
        this.inverse = inverse;
    }

    public static <K, V> BiMap<K, V> create() {
        return new BiMap<>();
    }

    @Override
    public boolean containsValue(@Nullable Object value) {
        // Looks the value up as an inverse key instead of scanning the forward values.
        return this.inverseMap.containsKey(value);
    }
}
