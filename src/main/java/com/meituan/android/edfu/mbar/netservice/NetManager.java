/*
 * Process-wide singleton that builds Retrofit instances with Gson conversion, RxJava call
 * adapting, the shared call factory and one interceptor. It caches each instance by base URL plus
 * service class name, so repeated lookups reuse one instance.
 */
package com.meituan.android.edfu.mbar.netservice;

import com.meituan.android.edfu.cvlog.netservice.BaIntercepter;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.HashMap;

/**
 * Net manager to handle retrofit stuff.
 */
public class NetManager {
    /**
     * The same interceptor instance is added to every Retrofit this manager builds.
     */
    private BaIntercepter
            interceptor;

    private static volatile NetManager instance;

    private NetManager() {
        retrofitMap = new HashMap<>();
        interceptor = new BaIntercepter();
    }

    public static NetManager getInstance() {
        if (null == instance) {
            synchronized (NetManager.class) {
                if (null == instance) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    public Retrofit getRetrofit(String baseUrl, Class clz) {
        if (retrofitMap.get(baseUrl + clz.getName()) != null) {
            return retrofitMap.get(baseUrl + clz.getName());
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).
                addConverterFactory(GsonConverterFactory.create())
                .callFactory(CallFactory.getCallFactory())
                .addInterceptor(interceptor)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        retrofitMap.put(baseUrl + clz.getName(), retrofit);
        return retrofitMap.get(baseUrl + clz.getName());
    }

    private HashMap<String, Retrofit> retrofitMap;
}
