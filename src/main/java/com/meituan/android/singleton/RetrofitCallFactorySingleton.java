package com.meituan.android.singleton;

import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One shared retrofit call factory per network stack name ("okhttp", "oknv", "default"...).
 * Every name is served by an OkHttp client of its own.
 */
public class RetrofitCallFactorySingleton {
    public static final String DEFAULT = "default";

    private static final Map<String, RawCall.Factory> factories = new ConcurrentHashMap<>();

    private RetrofitCallFactorySingleton() {
    }

    public static RawCall.Factory getCallFactory(String name) {
        String key = name == null ? DEFAULT : name;
        RawCall.Factory factory = factories.get(key);
        if (factory == null) {
            synchronized (factories) {
                factory = factories.get(key);
                if (factory == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();
                    factory = OkHttp3CallFactory.create(client);
                    factories.put(key, factory);
                }
            }
        }
        return factory;
    }
}
