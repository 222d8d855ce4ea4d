package com.dianping.shield.config;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shield's fallback switches: each is a field of Shield's Horn config, on only where it is true,
 * read at each call so a config change shows at once. Callbacks added are told each time Horn
 * hands over the config (its stored copy first, then each update), until they are removed.
 */
public class HornFallbackSwitch {

    private static final HornFallbackSwitch instance = new HornFallbackSwitch();

    private final List<HornFallbackCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean registered;

    public static HornFallbackSwitch getInstance() {
        return instance;
    }

    public boolean isSwitchOn(String key) {
        return Boolean.parseBoolean(DefaultConfigPropertyProviderSingleton.instance.getStringProperty(key));
    }

    public void addCallback(HornFallbackCallback callback) {
        callbacks.add(callback);
        synchronized (this) {
            if (registered) {
                return;
            }
            registered = true;
        }
        Horn.register(DefaultConfigPropertyProviderSingleton.HORN_TYPE, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                for (HornFallbackCallback each : callbacks) {
                    each.onConfigChanged();
                }
            }
        });
    }

    public void removeCallback(HornFallbackCallback callback) {
        callbacks.remove(callback);
    }

    /** Told that Shield's Horn config has arrived or changed. */
    public interface HornFallbackCallback {
        void onConfigChanged();
    }
}
