package com.meituan.android.singleton;

import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The app's shared Retrofit call factories, one per network stack key ("okhttp", "oknv",
 * "nvnetwork", ...). Every key's factory sends its calls through one shared OkHttp client.
 */
public class RetrofitCallFactorySingleton {

    private static final LazySingletonProvider<OkHttpClient> clientProvider = new LazySingletonProvider<OkHttpClient>() {
        @Override
        protected OkHttpClient createInstance() {
            return new OkHttpClient();
        }
    };

    private static final Map<String, RawCall.Factory> factories = new HashMap<>();

    /**
     * The shared call factory for the given key, built on first use.
     */
    public static synchronized RawCall.Factory getCallFactory(String key) {
        RawCall.Factory factory = factories.get(key);
        if (factory == null) {
            factory = OkHttp3CallFactory.create(clientProvider.get());
            factories.put(key, factory);
        }
        return factory;
    }
}
