/*
 * Groups Horn-backed value slots by their Horn key, keeping one HornJsonConfig per key that holds
 * those slots and reads their values out of its JSON. register creates the per-key config on first
 * use, and unregister drops it once its last slot is gone. Reads and checks all go through the
 * per-key config.
 */
package com.meituan.android.mrn.config.handler;

import com.google.gson.JsonObject;
import com.meituan.android.mrn.utils.config.IConfigHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HornConfigHandler implements IConfigHandler<HornValueSlot> {

    protected Map<String, HornJsonConfig> jsonConfigs = new ConcurrentHashMap();

    @Override
    public boolean hasValue(HornValueSlot valueSlot) {
        String hornKey = valueSlot.getHornKey();
        HornJsonConfig config = jsonConfigs.get(hornKey);
        return config != null && config.containsValue(valueSlot);
    }

    public JsonObject getConfigJson(String hornKey) {
        HornJsonConfig config = jsonConfigs.get(hornKey);
        // Returns null when no slot has been registered for this Horn key.
        return config != null ? config.getJson() : null;
    }

    @Override
    public Object getValue(HornValueSlot valueSlot) {
        String hornKey = valueSlot.getHornKey();
        HornJsonConfig config = jsonConfigs.get(hornKey);
        // This requires a config for the key: a key with no registered slot gives null here, so
        // hasValue is meant to be checked first.
        return config.readValue(valueSlot);
    }

    @Override
    public void register(HornValueSlot valueSlot) {
        String hornKey = valueSlot.getHornKey();
        HornJsonConfig config;
        // The lock makes get-then-put one step, so two threads registering the same key share one
        // HornJsonConfig instead of one replacing the other.
        synchronized (jsonConfigs) {
            config = jsonConfigs.get(hornKey);
            if (config == null) {
                config = new HornJsonConfig(hornKey);
                jsonConfigs.put(hornKey, config);
            }
        }

        config.addSlot(valueSlot);
    }

    @Override
    public void unregister(HornValueSlot valueSlot) {
        String hornKey = valueSlot.getHornKey();
        HornJsonConfig config = jsonConfigs.get(hornKey);
        if (config != null) {
            config.removeSlot(valueSlot);
            if (config.isEmpty()) {
                jsonConfigs.remove(hornKey);
            }
        }
    }
}
