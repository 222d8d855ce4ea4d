package com.dianping.shield.config;

/**
 * Shield's fallback switches: each is a field of Shield's Horn config, on only where it is true,
 * read at each call so a config change shows at once.
 */
public class HornFallbackSwitch {

    private static final HornFallbackSwitch instance = new HornFallbackSwitch();

    public static HornFallbackSwitch getInstance() {
        return instance;
    }

    public boolean isSwitchOn(String key) {
        return Boolean.parseBoolean(DefaultConfigPropertyProviderSingleton.instance.getStringProperty(key));
    }
}
