/*
 * Wraps a HashMap, fills it from CIP storage when constructed, and writes every change back as one
 * JSON object under a fixed name. Keys and values pass through the two converters to and from
 * strings. Every method shown is synchronized on the instance, and each write rewrites the whole
 * stored object.
 */
package com.meituan.android.mrn.utils.collection;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.cipstorage.CIPStorageCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map kept in a CIP storage under one name: loaded from it when created, written back after
 * every change. Keys and values are stored as strings through the given converters; the entries of
 * the map passed in are carried over and win over stored ones.
 */
public class LocalCacheMap<K, V> extends MapWrapper<K, V> {

    private final CIPStorageCenter storage;
    private final String name;
    private final IStringConverter<K> keyConverter;
    private final IStringConverter<V> valueConverter;

    public LocalCacheMap(@Nullable Map<K, V> initial, Context context, CIPStorageCenter storage, String name,
                         IStringConverter<K> keyConverter, IStringConverter<V> valueConverter) {
        // The wrapped map starts empty and load fills it from storage. The initial entries are
        // then laid over it, replacing stored values that share a key, and saved at once so
        // storage matches.
        super(new HashMap<K, V>());
        this.storage = storage;
        this.name = name;
        this.keyConverter = keyConverter;
        this.valueConverter = valueConverter;
        load();
        if (initial != null && !initial.isEmpty()) {
            this.map.putAll(initial);
            save();
        }
    }

    private void load() {
        // With no storage, or nothing stored under the name, the map stays empty.
        String stored = storage != null ? storage.getString(name, null) : null;
        if (stored == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                K k = keyConverter.parse(key);
                V v = valueConverter.parse(json.getString(key));
                // A pair that either converter parses to null is skipped without dropping the
                // other pairs.
                if (k != null && v != null) {
                    this.map.put(k, v);
                }
            }
        } catch (JSONException e) {
            // an unreadable copy is dropped; the map starts from what is given
        }
    }

    private void save() {
        if (storage == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // If any entry fails to go into the JSON object, nothing is written and storage keeps
            // its previous copy.
            for (Map.Entry<K, V> entry : this.map.entrySet()) {
                json.put(keyConverter.format(entry.getKey()), valueConverter.format(entry.getValue()));
            }
        } catch (JSONException e) {
            return;
        }
        storage.setString(name, json.toString());
    }

    @Override
    public synchronized V get(@Nullable Object key) {
        return super.get(key);
    }

    @Override
    public synchronized V put(@NonNull K key, @NonNull V value) {
        // put, putAll, remove and clear each save after the change, even when nothing changed, for
        // example when removing a key that is absent.
        V old = super.put(key, value);
        save();
        return old;
    }

    @Override
    public synchronized void putAll(@NonNull Map<? extends K, ? extends V> map) {
        super.putAll(map);
        save();
    }

    @Override
    public synchronized V remove(@Nullable Object key) {
        V old = super.remove(key);
        save();
        return old;
    }

    @Override
    public synchronized void clear() {
        super.clear();
        save();
    }
}
