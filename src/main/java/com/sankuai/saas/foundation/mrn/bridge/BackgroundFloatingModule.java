/*
 * Lets JavaScript read and set a single on/off switch for background floating, stored under a
 * fixed key in the weakly-held config service. The value is stored once by enable and then read
 * back by isEnable.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

@ReactModule(name = BackgroundFloatingModule.MODULE_NAME)
public class BackgroundFloatingModule extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "backgroundFloating";

    public BackgroundFloatingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Resolves the stored flag. It resolves false when the flag was never written.
     */
    @ReactMethod
    public void isEnable(final Promise promise){
        WeaklyConfigService mSharedPreferences = BundlePlatform.getService(WeaklyConfigService.class);
        promise.resolve(mSharedPreferences
                .getBoolean("key_background_floating_enable", false));
    }

    /**
     * Writes the flag and gives no reply, so JS cannot learn when or whether the write finished.
     */
    @ReactMethod
    public void enable(boolean enable){
        WeaklyConfigService mSharedPreferences = BundlePlatform.getService(WeaklyConfigService.class);
        mSharedPreferences.putBoolean("key_background_floating_enable", enable);
    }

}
