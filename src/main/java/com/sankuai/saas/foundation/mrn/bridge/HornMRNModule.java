/*
 * Exposes HornService configuration lookups to JavaScript under the name SaasHornModule. Each
 * method builds a one-shot RxJava chain: it checks the option map, reads a value through
 * BundlePlatform's HornService and resolves the promise with the result. No scheduler is applied,
 * so each chain runs to completion on the thread that invoked the bridge method.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.mrn.bridge.bean.HornBean;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import rx.Observable;
import rx.functions.Actions;

@ReactModule(name = HornMRNModule.MODULE_NAME)
public final class HornMRNModule extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "SaasHornModule";

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public HornMRNModule(final ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    void getString(@NonNull final ReadableMap options, final Promise promise) {
        // Checks run inside fromCallable, so a thrown check becomes an Rx error and reaches
        // doOnError instead of escaping to the bridge. The two empty subscribe actions take the
        // terminal error after it has been reported, so RxJava does not rethrow it.
        Observable
                .fromCallable(() -> {
                    Preconditions.requireNonNull(options);
                    Preconditions.requireNonNull(promise);
                    final HornBean hornBean = HornBean.parseHornBean(options);
                    Preconditions.checkState(hornBean.isValid());
                    return hornBean;
                })
                .map(hornBean -> {
                    // Without a configFile the key is read through the single-argument overload;
                    // otherwise it is read from the named file. Both calls pass an empty string as
                    // the default value.
                    if (TextUtils.isEmpty(hornBean.configFile)) {
                        return BundlePlatform.getService(HornService.class).getString(hornBean.key, "");
                    }
                    return BundlePlatform.getService(HornService.class)
                            .getString(hornBean.configFile, hornBean.key, "");
                })
                .doOnNext(promise::resolve)
                .doOnError(err -> {
                    // The promise is checked here because it may be the null value that failed the
                    // check above, and then there is nothing to reject.
                    if (promise != null) {
                        promise.reject("-1", "读取配置错误", err);
                    }
                }).subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    void getConfig(@NonNull final ReadableMap options, final Promise promise) {
        Observable
                .fromCallable(() -> {
                    Preconditions.requireNonNull(options);
                    Preconditions.requireNonNull(promise);
                    // getConfig needs only the configFile option and resolves with whatever
                    // HornService.getConfig returns for that whole file.
                    final String configFile = options.getString("configFile");
                    Preconditions.checkState(!TextUtils.isEmpty(configFile));
                    return configFile;
                })
                .map(configFile -> BundlePlatform.getService(HornService.class).getConfig(configFile))
                .doOnNext(promise::resolve)
                .doOnError(err -> {
                    if (promise != null) {
                        err.printStackTrace();
                        promise.reject("-1", "读取配置错误", err);
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    }
}
