package com.meituan.android.mrn.container;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one standard-container config provider per bundle, made on first use.
 */
public final class MRNContainerConfigManager {

    private static final MRNContainerConfigManager INSTANCE = new MRNContainerConfigManager();

    private final Map<String, MRNContainerConfigProvider> providers = new HashMap<>();

    public static MRNContainerConfigManager getInstance() {
        return INSTANCE;
    }

    /** The provider of the bundle's container config; null without a bundle name. */
    public synchronized MRNContainerConfigProvider getConfigProvider(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return null;
        }
        MRNContainerConfigProvider provider = providers.get(bundleName);
        if (provider == null) {
            provider = new MRNContainerConfigProvider(bundleName);
            providers.put(bundleName, provider);
        }
        return provider;
    }
}
