/*
 * Keeps one lazily created instance that maps each NetWorkServiceType to a NetWorkServiceProvider.
 * Callers register providers with chained registerProvider calls, and getService later asks the
 * matching provider for its INetWorkService, returning null when no provider was registered for
 * that type.
 */
package com.meituan.passport;

import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceProvider;
import com.meituan.passport.service.NetWorkServiceType;

import java.util.HashMap;
import java.util.Map;

public class PassportServiceConfig {

    private static PassportServiceConfig instance;

    private Map<NetWorkServiceType, NetWorkServiceProvider> providers = new HashMap<>();

    private PassportServiceConfig() {
    }


    public static PassportServiceConfig getInstance() {
        if (instance == null) {
            instance = new PassportServiceConfig();
        }
        return instance;
    }

    public INetWorkService getService(NetWorkServiceType type) {
        NetWorkServiceProvider p = providers.get(type);
        if (p != null) {
            return p.getService();
        }
        return null;
    }

    public PassportServiceConfig registerProvider(NetWorkServiceType type, NetWorkServiceProvider provider) {
        // A second registration for the same type replaces the earlier provider, since the map
        // holds one entry per key.
        providers.put(type, provider);
        return this;
    }
}
