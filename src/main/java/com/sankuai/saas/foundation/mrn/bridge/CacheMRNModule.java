/*
 * Gives JavaScript string storage by key, through the cache config service, as the "cache" module.
 * setObject and removeObject act without replying. getObject resolves or rejects its promise
 * through a synchronous Rx chain.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.storage.CacheConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;

@ReactModule(name = CacheMRNModule.MODULE_NAME)
public class CacheMRNModule extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "cache";

    public CacheMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 设置缓存
     */
    @ReactMethod
    public void setObject(final ReadableMap readableMap) {
        final String key = readableMap.getString("key");
        final String object = readableMap.getString("object");
        BundlePlatform.getService(CacheConfigService.class).putString(key, object);
    }

    /**
     * 获取缓存
     */
    @ReactMethod
    public void getObject(final ReadableMap readableMap, final Promise promise) {
        Observable
            .fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return readableMap.getString("key");
                }
            })
            .map(new Func1<String, String>() {
                @Override
                public String call(String key) {
                    return BundlePlatform.getService(CacheConfigService.class).getString(key, null);
                }
            })
            .doOnNext(new Action1<String>() {
                @Override
                public void call(String value) {
                    if (promise != null) {
                        promise.resolve(value);
                    }
                }
            })
            .doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (promise != null) {
                        promise.reject(throwable);
                    }
                }
            })
            .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * 删除缓存
     */
    @ReactMethod
    public void removeObject(final ReadableMap readableMap) {
        final String key = readableMap.getString("key");
        BundlePlatform.getService(CacheConfigService.class).remove(key);
    }
}
