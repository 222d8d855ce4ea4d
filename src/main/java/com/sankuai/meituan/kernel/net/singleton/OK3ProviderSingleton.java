/*
 * Exposes one lazily created IOK3Provider whose methods delegate to OK3Singleton: getClient builds
 * a new injected client on every call, while getClientByKey returns the shared cached client for
 * that key.
 */
package com.sankuai.meituan.kernel.net.singleton;

import com.sankuai.meituan.kernel.net.INetInjector;

import okhttp3.OkHttpClient;

public class OK3ProviderSingleton {

    public static IOK3Provider getProvider() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {

        /**
         * Set on the first call to getProvider through the holder-class idiom, so JVM class
         * initialization creates it only once.
         */
        private static IOK3Provider instance = createProvider();

        private static IOK3Provider createProvider() {
            return new IOK3Provider() {
                @Override
                public OkHttpClient getClient(INetInjector injector) {
                    return OK3Singleton.createInjectedClient(injector);
                }

                @Override
                public OkHttpClient getClientByKey(String key) {
                    return OK3Singleton.getClientByKey(key);
                }
            };
        }
    }
}
