/*
 * String key-value pair that replaces null with an empty string on every write, plus a helper that
 * turns a Map into an array of pairs.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class StringStringPair {
    @Keep
    String key;
    @Keep
    String value;

    /**
     * The constructor goes through the setters so that the null replacement also applies to pairs
     * built directly.
     */
    public StringStringPair(String key, String value) {
        this.setKey(key);
        this.setValue(value);
    }

    /**
     * A null map gives a zero-length array. Otherwise the array has exactly map.size() slots,
     * filled in the map's own iteration order, which for a HashMap is not fixed. A null key or
     * value in an entry becomes an empty string.
     */
    public static StringStringPair[] Convert(Map<String, String> map) {
        if (map == null) {
            return new StringStringPair[0];
        }
        int i = 0;
        StringStringPair[] res = new StringStringPair[map.size()];
        for (Map.Entry<String, String> entry : map.entrySet()) {
            res[i++] = new StringStringPair(entry.getKey(), entry.getValue());
        }
        return res;
    }

    public void setKey(String key) {
        if (key == null) {
            key = "";
        }
        this.key = key;
    }

    public void setValue(String value) {
        if (value == null) {
            value = "";
        }
        this.value = value;
    }
}
