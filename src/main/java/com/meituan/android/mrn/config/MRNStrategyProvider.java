/*
 * Finds the strategy provider to use. A provider set on MRNStrategyManager takes precedence.
 * Otherwise a provider is discovered once through ServiceLoader and cached, with
 * MRNStrategyProviderImpl as the fallback when discovery finds nothing.
 */
package com.meituan.android.mrn.config;

import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

public class MRNStrategyProvider {
    /**
     * Volatile so that the double-checked locking in resolveProvider publishes a fully constructed
     * provider to other threads.
     */
    private static volatile IMRNStrategyProvider cachedProvider;

    private static IMRNStrategyProvider resolveProvider() {
        if (cachedProvider == null) {
            synchronized (AppProvider.class) {
                if (cachedProvider == null) {
                    List<IMRNStrategyProvider> services = ServiceLoader.loadServices(IMRNStrategyProvider.class, null);
                    if (services != null && services.size() > 0) {
                        // Only the first discovered implementation is used.
                        cachedProvider = services.get(0);
                    }
                    if (cachedProvider == null) {
                        cachedProvider = MRNStrategyProviderImpl.getInstance();
                    }
                }
            }
        }
        return cachedProvider;
    }

    public static IMRNStrategyProvider getProvider() {
        // The manager is checked on every call, so a provider set later takes effect right away,
        // even after a cached one was resolved.
        if (MRNStrategyManager.getInstance().getStrategyProvider() != null) {
            return MRNStrategyManager.getInstance().getStrategyProvider();
        } else {
            return resolveProvider();
        }
    }
}
