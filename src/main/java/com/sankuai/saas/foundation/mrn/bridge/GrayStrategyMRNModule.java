/*
 * Exposes the gray strategy held by GrayStrategyManager to React Native under the name
 * grayStrategy: fetch it remotely, read the current string, or overwrite it. The fetch runs only
 * when HornUtils.isEnableStrategy allows it, and every method answers JS by resolving, never by
 * rejecting.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.boot.gray.GrayStrategyManager;
import com.sankuai.saas.foundation.mrn.util.HornUtils;

@SuppressWarnings("unused")
@ReactModule(name = GrayStrategyMRNModule.MODULE_NAME)
public class GrayStrategyMRNModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "grayStrategy";

    public GrayStrategyMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void fetch(final Promise promise) {
        if (HornUtils.isEnableStrategy()) {
            GrayStrategyManager.getInstance().fetchGrayStrategy().subscribe(s -> {
                if (promise != null) {
                    promise.resolve(s);
                }
            }, e -> {
                // A failed fetch resolves an empty string, the same value as a disabled strategy,
                // so JS cannot tell the two cases apart.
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
            promise.resolve(GrayStrategyManager.getInstance().getGrayStrategyStr());
        }
    }

    @ReactMethod
    public void set(String value, final Promise promise) {
        // The Promise resolves null as soon as setGrayStrategy returns, so it carries no
        // confirmation of what was stored.
        GrayStrategyManager.getInstance().setGrayStrategy(value);
        if (promise != null) {
            promise.resolve(null);
        }
    }

}
