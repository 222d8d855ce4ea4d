/*
 * Hands objects between pages through a static map: putObject stores an object under a random UUID
 * key and returns the key, and takeObject returns that object and removes it, so each key yields
 * its object once.
 */
package com.meituan.sankuai.navisdk.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PageTransferHelper {

    private static Map<String, Object> pendingObjects = new HashMap<>();

    /**
     * 读取对象
     */
    public static Object takeObject(String key) {
        if (key == null) {
            return null;
        }
        Object object = pendingObjects.get(key);
        pendingObjects.remove(key);
        return object;
    }

    /**
     * 存储对象
     */
    public static String putObject(Object obj) {
        UUID uuid = UUID.randomUUID();
        String key = uuid.toString();
        pendingObjects.put(key, obj);
        return key;
    }
}
