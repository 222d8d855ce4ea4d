/*
 * Exposes a namespaced key-value store from WeaklyConfigService to React Native JavaScript. Read
 * methods resolve a promise. Write and remove methods take no promise and give JS no result.
 * clear, getAllKeys, multiGet, multiRemove and multiSet run their work on Schedulers.io().
 * getString, putString and remove set no scheduler, so they run on the calling thread.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.text.TextUtils;
import android.util.Pair;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.framework.utils.Ternary;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

@ReactModule(name = WeaklyConfigMRNModule.MODULE_NAME)
public class WeaklyConfigMRNModule extends ReactContextBaseJavaModule {
    /**
     * Package-private name JavaScript uses for this module, returned by getName.
     */
    static final String MODULE_NAME = "WeaklyConfig";

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Returns an empty list for a null array and drops null or empty strings. For example, ["a",
     * "", "b"] gives ["a", "b"].
     */
    private List<String> toList(ReadableArray readableArray) {
        List<String> out = new ArrayList();
        int size = readableArray == null ? 0 : readableArray.size();
        for (int i = 0; i < size; i++) {
            String value = readableArray.getString(i);
            if (!TextUtils.isEmpty(value)) {
                out.add(value);
            }
        }
        return out;
    }

    /**
     * Removes every entry in the namespace taken through SafeReadableMap. JS gets no completion
     * signal.
     */
    @ReactMethod
    public void clear(ReadableMap readableMap) {
        Observable.fromCallable(() -> new SafeReadableMap(readableMap).getString("namespace"))
                .doOnNext(ns -> BundlePlatform.getService(WeaklyConfigService.class).removeByNamespace(ns))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Resolves the keys of one namespace as a string array. The promise is resolved from the io
     * thread.
     */
    @ReactMethod
    public void getAllKeys(ReadableMap parameter, final Promise promise) {
        Observable.fromCallable(() -> new SafeReadableMap(parameter).getString("namespace"))
                .map(ns -> BundlePlatform.getService(WeaklyConfigService.class).getAllKeys(ns))
                .subscribeOn(Schedulers.io())
                .subscribe(strings -> {
                    WritableArray writableArray = Arguments.createArray();
                    for (String key : strings) {
                        writableArray.pushString(key);
                    }
                    promise.resolve(writableArray);
                });
    }

    /**
     * Reads params directly from readableMap rather than through SafeReadableMap. An empty key
     * fails the precondition and rejects the promise, while a key with no stored value resolves
     * null because null is the default passed in.
     */
    @ReactMethod
    public void getString(ReadableMap readableMap, final Promise promise) {
        Observable.fromCallable(() -> {
                    String namespace = readableMap.getString("namespace");
                    String key = readableMap.getString("key");
                    Preconditions.requireNonEmptyWithMessage(key, "the key shouldn't be empty");
                    return Pair.create(namespace, key);
                }).map(pair -> BundlePlatform.getService(WeaklyConfigService.class).getString(pair.first, pair.second, null))
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise != null) {
                            promise.reject(e);
                        }
                    }

                    @Override
                    public void onNext(String value) {
                        if (promise != null) {
                            promise.resolve(value);
                        }
                    }
                });
    }

    /**
     * Looks up each key after toList has filtered the list. Missing values are pushed as null
     * entries. Because empty keys are dropped first, ["a", "", "b"] returns two values for "a" and
     * "b", so positions match the filtered list, not the input.
     */
    @ReactMethod
    public void multiGet(ReadableMap readableMap, final Promise promise) {
        Observable.fromCallable(() -> {
                    SafeReadableMap map = new SafeReadableMap(readableMap);
                    return Pair.create(map.getString("namespace"), toList(map.getArray("keys")));
                }).map(pair -> {
                    List<String> out = new ArrayList<>();
                    for (String key : pair.second) {
                        String value = BundlePlatform.getService(WeaklyConfigService.class).getString(pair.first, key, null);
                        out.add(value);
                    }
                    return out;
                }).subscribeOn(Schedulers.io())
                .subscribe((Action1<List<String>>) strings -> {
                    WritableArray writableArray = Arguments.createArray();
                    for (String value : strings) {
                        writableArray.pushString(value);
                    }
                    promise.resolve(writableArray);
                });
    }

    /**
     * Removes the filtered keys of one namespace in a single removeBatch call, using the same
     * toList filtering as multiGet.
     */
    @ReactMethod
    public void multiRemove(ReadableMap readableMap) {
        Observable.fromCallable(() -> {
                    SafeReadableMap map = new SafeReadableMap(readableMap);
                    return Pair.create(map.getString("namespace"), toList(map.getArray("keys")));
                }).doOnNext(pair -> BundlePlatform.getService(WeaklyConfigService.class).removeBatch(pair.first, pair.second))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Expects keyValuePairs as an array of [key, value] arrays. Null entries are skipped and pairs
     * with an empty key are dropped. For example, [["a", "1"], ["", "2"], ["b", "3"]] stores (a,
     * 1) and (b, 3) through one putBatchObject call.
     */
    @ReactMethod
    public void multiSet(ReadableMap readableMap) {
        Observable.fromCallable(() -> {
                    SafeReadableMap map = new SafeReadableMap(readableMap);
                    String namespace = map.getString("namespace");
                    ReadableArray array = map.getArray("keyValuePairs");
                    List<Pair<String, String>> out = new ArrayList<>();
                    int size = array == null ? 0 : array.size();
                    for (int i = 0; i < size; i++) {
                        ReadableArray config = array.getArray(i);
                        if (config == null) {
                            continue;
                        }
                        // Each inner array needs at least two items, because both index 0 and
                        // index 1 are read.
                        String key = config.getString(0);
                        String value = config.getString(1);
                        if (!TextUtils.isEmpty(key)) {
                            out.add(Pair.create(key, value));
                        }
                    }
                    return Pair.create(namespace, out);
                }).doOnNext(pair -> BundlePlatform.getService(WeaklyConfigService.class).putBatchObject(pair.first, pair.second))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @ReactMethod
    public void putString(ReadableMap readableMap) {
        // Runs synchronously on the calling thread. Actions.empty() is both the onNext and onError
        // handler, so an empty key or a failed write is dropped silently.
        Observable.fromCallable(() -> {
                    String namespace = readableMap.getString("namespace");
                    String key = readableMap.getString("key");
                    String value = readableMap.getString("value");
                    Preconditions.requireNonEmptyWithMessage(key, "the key shouldn't be empty");
                    // Ternary carries namespace, key and value to doOnNext as first, second and
                    // third.
                    return Ternary.of(namespace, key, value);
                }).doOnNext(pair -> BundlePlatform.getService(WeaklyConfigService.class).putString(pair.first, pair.second, pair.third))
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void remove(ReadableMap readableMap) {
        // Synchronous single-key delete. As in putString, an empty key or a failure is swallowed
        // by Actions.empty().
        Observable.fromCallable(() -> {
                    String namespace = readableMap.getString("namespace");
                    String key = readableMap.getString("key");
                    Preconditions.requireNonEmptyWithMessage(key, "the key shouldn't be empty");
                    return Pair.create(namespace, key);
                }).doOnNext(pair -> BundlePlatform.getService(WeaklyConfigService.class).remove(pair.first, pair.second))
                .subscribe(Actions.empty(), Actions.empty());
    }

    public WeaklyConfigMRNModule(ReactApplicationContext context) {
        super(context);

    }

}
