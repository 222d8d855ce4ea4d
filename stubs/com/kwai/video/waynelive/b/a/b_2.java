// Stand-in for the Kwai live player engine's (wayne live) config store: keeps the last config per key.
package com.kwai.video.waynelive.b.a;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private final Map<String, String> configs = new HashMap<>();

    public static b_2 a() {
        return INSTANCE;
    }

    public synchronized void a(String key, String config) {
        configs.put(key, config);
    }
}
