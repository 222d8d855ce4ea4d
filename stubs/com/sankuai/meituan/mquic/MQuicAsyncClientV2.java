// Stand-in for the QUIC library's native client: only its key-value store (kept in memory here).
package com.sankuai.meituan.mquic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MQuicAsyncClientV2 {
    private static final Map<String, String> storage = new ConcurrentHashMap<>();

    public static String storageReadString(String key) {
        return storage.get(key);
    }

    public static void storageWriteString(String key, String value) {
        if (value == null) {
            storage.remove(key);
        } else {
            storage.put(key, value);
        }
    }
}
