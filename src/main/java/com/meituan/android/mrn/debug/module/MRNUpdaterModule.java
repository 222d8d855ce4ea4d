/*
 * Exposes bundle-update controls to JS as MRNUpdaterModule. Its constants give the storage key for
 * the chosen update environment, the list of environments, and the base addresses of two update
 * servers. Its promise methods start a full update check and report the server currently used for
 * update checks.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.update.MRNUpdater;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class MRNUpdaterModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MRNUpdaterModule";

    public MRNUpdaterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Built each time the bridge asks for constants; makeNativeArray turns the environment
        // list into an array JS can read.
        Map<String, Object> constants = new HashMap<>();
        constants.put("STORAGE_KEY_CHECK_UPDATE_ENVIRONMENT", "mrn-mrn_check_update_environment");
        constants.put("UPDATE_ENVIRONMENTS", Arguments.makeNativeArray(MRNBundleEnvironment.getEnvironments()));
        constants.put("UPDATE_SERVERS", getUpdateServers());
        return constants;
    }

    private WritableMap getUpdateServers() {
        // Map with "product" and "test" keys, each holding an update server base address.
        WritableMap params = Arguments.createMap();
        params.putString("product", "https://updates.example/");
        params.putString("test", "https://updates-test.example/");
        return params;
    }

    @ReactMethod
    public void checkUpdateAll(Promise promise) {
        try {
            // Resolves true once checkUpdateAll returns. Any exception becomes a rejection with
            // the code CHECKOUT_UPDATE_ERROR and a fixed message, and the original exception is
            // dropped.
            MRNUpdater.getInstance().checkUpdateAll();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("CHECKOUT_UPDATE_ERROR","更新失败");
        }
    }

    @ReactMethod
    public void getCheckUpdateHost(Promise promise) {
        try {
            // The URL is looked up with the application context; any throwable, including errors,
            // rejects the promise with that throwable.
            promise.resolve(MRNBundleEnvironment.getServerUrl(getReactApplicationContext()));
        } catch (Throwable throwable) {
            promise.reject(throwable);
            throwable.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
