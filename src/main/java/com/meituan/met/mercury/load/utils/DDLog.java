package com.meituan.met.mercury.load.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of the delivery loader's log: a message and its details, in the order they were put.
 */
public class DDLog {

    private final String message;
    private final Map<String, Object> details = new LinkedHashMap<>();

    public DDLog(String message) {
        this.message = message;
    }

    public DDLog put(String key, Object value) {
        details.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return message + (details.isEmpty() ? "" : " " + details);
    }
}
