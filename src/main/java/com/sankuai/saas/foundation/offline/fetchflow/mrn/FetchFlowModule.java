/*
 * Exposes FetchFlowManager to React Native under the name "FetchFlowWork". Every rule and cache
 * method except isFetchFlowWorkAvailable starts with enableCheck. enableCheck emits true only when
 * the manager is valid, and otherwise emits an error that ends in promise.reject, so later steps
 * run only after it passes. Empty ids and keys are rejected before the manager is called.
 * Exceptions from parsing or from the manager, thrown inside map or flatMap, flow to the same
 * reject handler. registerRule and triggerRule resolve with whatever the manager's Observable
 * emits. The remaining methods resolve with true or the cached string.
 */
package com.sankuai.saas.foundation.offline.fetchflow.mrn;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.offline.fetchflow.framework.FetchFlowManager;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowParser;

import rx.Observable;

public class FetchFlowModule extends ReactContextBaseJavaModule {
    private static final String TAG = "FetchFlowModule";

    /**
     * Built on each call, so validity is checked again for every bridge call and never cached.
     */
    private Observable<Boolean> enableCheck() {
        if (!FetchFlowManager.getInstance().isValid()) {
            FetchFlowLogger.reportNormal(TAG, "system not available, not initialized or disabled");
            return Observable.error(new IllegalStateException("FetchFlow system not available, not initialized or disabled"));
        } else {
            return Observable.just(true);
        }
    }

    @ReactMethod
    public void clearCachedData(final ReadableMap params, final Promise promise) {
        // There is no subscribeOn, so the check and the manager call run on the thread that calls
        // this method.
        enableCheck()
                .flatMap(aBoolean -> {
                    final String cacheKey = params.getString("cacheKey");
                    if (!TextUtils.isEmpty(cacheKey)) {
                        FetchFlowManager.getInstance().clearCache(cacheKey);
                        // Resolves true once clearCache returns; an exception it throws becomes an
                        // error inside flatMap and rejects the promise.
                        return Observable.just(true);
                    } else {
                        FetchFlowLogger.reportError(TAG, "Failed to clear cached data: cacheKey is empty");
                        return Observable.error(new IllegalArgumentException("Failed to clear cached data: cacheKey is empty"));
                    }
                })
                .subscribe(promise::resolve, promise::reject);
    }

    @ReactMethod
    public void getCachedData(final ReadableMap params, final Promise promise) {
        enableCheck()
                .flatMap(aBoolean -> {
                    final String cacheKey = params.getString("cacheKey");
                    if (!TextUtils.isEmpty(cacheKey)) {
                        // The cached value passes through getOrDefaultIfEmpty with "" as the
                        // fallback before it resolves.
                        return Observable.just(StringUtils.getOrDefaultIfEmpty(FetchFlowManager.getInstance().getCachedData(cacheKey), ""));
                    } else {
                        FetchFlowLogger.reportError(TAG, "Failed to get cached data: cacheKey is empty");
                        return Observable.error(new IllegalArgumentException("Failed to get cached data: cacheKey is empty"));
                    }
                })
                .subscribe(promise::resolve, promise::reject);
    }

    @ReactMethod
    public void registerRule(final ReadableMap params, final Promise promise) {
        // The raw params are logged before enableCheck, so they are logged even when the system is
        // disabled.
        FetchFlowLogger.reportNormal(TAG, "registerRule: " + params);

        enableCheck()
                .map(aBoolean -> new SafeReadableMap(params))
                .map(FetchFlowParser::parseRule)
                .flatMap(fetchFlowWork -> FetchFlowManager.getInstance().registerRule(fetchFlowWork))
                .subscribe(success -> {
                    FetchFlowLogger.reportNormal(TAG, "registerRule success");
                    promise.resolve(success);
                }, e -> {
                    FetchFlowLogger.reportError(TAG, "registerRule failed", e);
                    promise.reject(e);
                });
    }

    @ReactMethod
    public void triggerRule(final ReadableMap params, final Promise promise) {
        enableCheck()
                .flatMap(aBoolean -> {
                    final String ruleId = params.getString("ruleId");
                    if (!TextUtils.isEmpty(ruleId)) {
                        return FetchFlowManager.getInstance().triggerRule(ruleId);
                    } else {
                        // Unlike the cache methods, this does not report the empty id itself; the
                        // error handler below reports it instead.
                        return Observable.error(new IllegalArgumentException("Failed to trigger rule: ruleId is empty"));
                    }
                })
                .subscribe(success -> {
                    FetchFlowLogger.reportNormal(TAG, "triggerRule success");
                    promise.resolve(success);
                }, e -> {
                    FetchFlowLogger.reportError(TAG, "triggerRule failed", e);
                    promise.reject(e);
                });
    }

    @ReactMethod
    public void unregisterRule(final ReadableMap params, final Promise promise) {
        enableCheck()
                .flatMap(aBoolean -> {
                    final String ruleId = params.getString("ruleId");
                    if (!TextUtils.isEmpty(ruleId)) {
                        // The manager's result is not used; the promise resolves true as soon as
                        // the call returns without throwing.
                        FetchFlowManager.getInstance().unregisterRule(ruleId);
                        return Observable.just(true);
                    } else {
                        return Observable.error(new IllegalArgumentException("Failed to unregister rule: ruleId is empty"));
                    }
                })
                .subscribe(success -> {
                    FetchFlowLogger.reportNormal(TAG, "unregisterRule success");
                    promise.resolve(success);
                }, e -> {
                    FetchFlowLogger.reportError(TAG, "unregisterRule failed", e);
                    promise.reject(e);
                });
    }

    public FetchFlowModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // This is the name JS code uses to reach the module.
        return "FetchFlowWork";
    }

    @ReactMethod
    public void isFetchFlowWorkAvailable(final ReadableMap params, final Promise promise) {
        // Skips enableCheck and never rejects, so callers get the current validity flag as a plain
        // boolean.
        promise.resolve(FetchFlowManager.getInstance().isValid());
    }

}
