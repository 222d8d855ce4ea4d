// Stand-in for the Kwai vod player engine's (wayne vod) config store: a config given for a key wins over the lookup the kit hands in.
package com.kwai.video.waynevod.a.b;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final Map<String, String> configs = new HashMap<>();
    private volatile com.kwai.video.waynecommon.a.a_2 lookup;

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(com.kwai.video.waynecommon.a.a_2 configLookup) {
        lookup = configLookup;
    }

    public synchronized void a(String key, String config) {
        configs.put(key, config);
    }

    public com.kwai.video.waynecommon.a.a_2 b() {
        return new com.kwai.video.waynecommon.a.a_2() {
            @Override
            public String a(String key) {
                synchronized (a_2.this) {
                    if (configs.containsKey(key)) {
                        return configs.get(key);
                    }
                }
                com.kwai.video.waynecommon.a.a_2 l = lookup;
                return l != null ? l.a(key) : null;
            }
        };
    }
}
