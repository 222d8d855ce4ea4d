/*
 * Exposes the shared GrayStrategyManager to JavaScript under the name "grayStrategy". fetch asks
 * the manager to load the strategy remotely, get returns the value it currently holds, and set
 * stores a store id in it. Every method settles its promise through resolve only, so JS callers
 * get an empty string instead of a rejection when remote gray release is off or the fetch fails.
 */
package com.sankuai.saas.store.commonapp.bundle.mrn.module;

import android.support.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.store.commonapp.bundle.gray.GrayStrategyManager;
import com.sankuai.saas.store.commonapp.util.HornUtils;

/**
 * 灰度策略
 */
@ReactModule(name = GrayStrategyMRNModule.MODULE_NAME)
public class GrayStrategyMRNModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "grayStrategy";

    public GrayStrategyMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void fetch(final Promise promise) {
        if (HornUtils.isRemoteGrayReleaseEnabled()) {
            // The promise settles when this observable emits or errors; if it completes without
            // emitting, neither callback runs and the promise stays pending.
            GrayStrategyManager.getInstance().fetchGrayStrategy2()
                    .subscribe(
                            data -> {
                                if (promise != null) {
                                    promise.resolve(data);
                                }
                            },
                            e -> {
                                if (promise != null) {
                                    promise.resolve("");
                                }
                            });
        } else {
            if (promise != null) {
                promise.resolve("");
            }
        }
    }


    @ReactMethod
    public void get(final Promise promise) {
        if (promise != null) {
            promise.resolve(GrayStrategyManager.getInstance().getGrayStrategy());
        }
    }


    @ReactMethod
    public void set(final String storeId, final Promise promise) {
        GrayStrategyManager.getInstance().setGrayStrategy(storeId);
        if (promise != null) {
            // Resolves with null only after setGrayStrategy has returned, so JS can await the
            // write.
            promise.resolve(null);
        }
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
