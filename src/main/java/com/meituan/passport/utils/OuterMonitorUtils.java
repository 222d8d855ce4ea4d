/*
 * Process-wide singleton that keeps only the latest monitor record, with its code, message and
 * type, for later reading.
 */
package com.meituan.passport.utils;

import java.util.HashMap;
import java.util.Map;

public class OuterMonitorUtils {

    private static OuterMonitorUtils instance;

    private Map<String, Object> data;

    public synchronized static OuterMonitorUtils getInstance() {
        if (instance == null) {
            instance = new OuterMonitorUtils();
        }
        return instance;
    }

    /**
     * Each call replaces the whole map, so earlier records are lost. getData returns null until
     * the first call.
     */
    public void putMonitorData(int code, String message, String type) {
        data = new HashMap<String, Object>();
        data.put("code", code);
        data.put("message", message);
        data.put("type", type);
    }

    private OuterMonitorUtils() {

    }

    public Map<String, Object> getData() {
        return data;
    }
}
