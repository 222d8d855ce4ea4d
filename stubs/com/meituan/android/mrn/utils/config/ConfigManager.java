// Stand-in for the MRN config library: the registry of config keys and their value storages.
package com.meituan.android.mrn.utils.config;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigManager {

    private final Map<String, ValueStorage> storages = new ConcurrentHashMap<>();

    public static ConfigOptions createOptions() {
        return new ConfigOptions();
    }

    public static ConfigOptions defaultOptions() {
        return new ConfigOptions();
    }

    /**
     * Registers key with its default and slots; a key registered again replaces the earlier one.
     */
    public void register(String key, String description, Type type, Object defaultValue, List<ValueSlot> slots, ConfigOptions options) {
        ValueStorage old = storages.put(key, new ValueStorage(key, description, type, defaultValue, slots));
        if (old != null) {
            old.release();
        }
    }

    public List<String> getKeys() {
        return new ArrayList<>(storages.keySet());
    }

    public ValueStorage getValueStorage(String key) {
        return storages.get(key);
    }

    /** The current value of key, or null when it is not registered. */
    public Object getValue(String key) {
        ValueStorage storage = storages.get(key);
        return storage != null ? storage.getValue() : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) getValue(key);
    }

    public <T> T get(String key, Class<T> type) {
        Object value = getValue(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
