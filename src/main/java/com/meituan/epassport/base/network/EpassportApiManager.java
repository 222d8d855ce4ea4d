/*
 * Lazily created singleton that owns one Retrofit instance and caches one generated service object
 * per interface class. Retrofit is built together with the manager, using the shared call factory,
 * the Gson converter, an RxJava adapter whose calls subscribe on the io scheduler, and three
 * interceptors added in order. Each getService call also sets whether the shared call factory uses
 * the NV network.
 */
package com.meituan.epassport.base.network;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.MtRetrofitInterceptor;
import com.meituan.epassport.base.network.interceptor.EPassportEnvInterceptor;
import com.meituan.epassport.base.network.interceptor.EPassportParamsInterceptor;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.schedulers.Schedulers;

public class EpassportApiManager {
    private static volatile EpassportApiManager instance;
    private final ConcurrentHashMap<Class<?>, Object> serviceCache = new ConcurrentHashMap<>();
    /**
     * Starts true, so the NV network stays off until disableMock is called.
     */
    private final AtomicBoolean mockEnabled = new AtomicBoolean(true);
    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://login.example")
            .callFactory(CallFactory.getCallFactory())
            .addConverterFactory(ConvertFactory.INSTANCE.getConverterFactory())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addInterceptor(new EPassportParamsInterceptor())
            .addInterceptor(new EPassportEnvInterceptor())
            .addInterceptor(new MtRetrofitInterceptor())
            .build();

    private EpassportApiManager() {

    }

    public static EpassportApiManager getInstance() {
        if (instance == null) {
            synchronized (EpassportApiManager.class) {
                if (instance == null) {
                    instance = new EpassportApiManager();
                }
            }
        }
        return instance;
    }

    public <T> T getService(Class<T> apiService) {
        // Two threads may both miss the cache and each create a service; putIfAbsent keeps only
        // the first, so every caller gets the same object.
        if (!serviceCache.containsKey(apiService)) {
            serviceCache.putIfAbsent(apiService, createService(apiService));
        }
        // NV is used only when mock is disabled and NVGlobal is initialised; because this runs on
        // every call and the call factory is shared, a change takes effect at the next getService
        // for all services.
        CallFactory.getCallFactory().setUseNvNetwork(!mockEnabled.get() && NVGlobal.isInit());
        return (T) serviceCache.get(apiService);
    }

    private <T> T createService(Class<T> apiService) {
        T service = retrofit.create(apiService);
        return service;
    }

    public void enableMock() {
        mockEnabled.compareAndSet(false, true);
    }

    public void disableMock() {
        mockEnabled.compareAndSet(true, false);
    }
}
