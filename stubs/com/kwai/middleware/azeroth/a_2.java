// Stand-in for the Kwai middleware Azeroth (config centre and app-info host of the player kit's engine): the host, holding the provider the kit hands in; no config server here, so the config centre holds only what is put in it.
package com.kwai.middleware.azeroth;

import com.kwai.middleware.azeroth.b.c_2;
import com.kwai.middleware.azeroth.b.d;
import com.kwai.middleware.azeroth.b.e;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    /** The config centre: a value and its change listeners per key. */
    public static class Config {
        private final Map<String, String> values = new HashMap<>();
        private final Map<String, e> listeners = new HashMap<>();

        public synchronized String a(String key) {
            return values.get(key);
        }

        public synchronized void a(String key, e listener) {
            listeners.put(key, listener);
        }

        /** A new value for a key, as the config server would push it. */
        public void put(String key, String value) {
            e listener;
            synchronized (this) {
                values.put(key, value);
                listener = listeners.get(key);
            }
            if (listener != null) {
                listener.a(value);
            }
        }
    }

    private static final a_2 INSTANCE = new a_2();
    private final Config config = new Config();
    private d provider;

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(d provider) {
        this.provider = provider;
    }

    public Config c() {
        return config;
    }

    /** The app info of the provider handed in. */
    public c_2 e() {
        return provider.a();
    }

    /** Debug build: no. */
    public boolean g() {
        return false;
    }

    /** Test environment: no. */
    public boolean h() {
        return false;
    }
}
