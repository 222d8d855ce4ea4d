/*
 * Keeps a string-to-string mapping that can be looked up in both directions. It holds two
 * HashMaps, and every write updates both.
 */
package com.meituan.msi.api.authorize;

import java.util.HashMap;
import java.util.Map;

public class TwoWayMap {
    private final Map<String, String> keyToValue;
    private final Map<String, String> valueToKey;

    public TwoWayMap() {
        keyToValue = new HashMap<>();
        valueToKey = new HashMap<>();
    }

    /**
     * Re-putting a key drops its old value from the reverse map. A value shared by two keys maps
     * back only to the latest key.
     */
    public void put(String key, String value) {
        if (keyToValue.containsKey(key)) {
            String oldValue = keyToValue.get(key);
            valueToKey.remove(oldValue);
        }

        keyToValue.put(key, value);
        valueToKey.put(value, key);
    }

    public void removeByKey(String key) {
        if (keyToValue.containsKey(key)) {
            String value = keyToValue.remove(key);
            valueToKey.remove(value);
        }
    }

    public String getKeyByValue(String value) {
        return valueToKey.get(value);
    }

    public String getValueByKey(String key) {
        return keyToValue.get(key);
    }
}
