/*
 * Exposes to JS, as MRNStorageManagerModule, a promise method that returns the absolute path of
 * MRNStorageManager's bundle download directory.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.meituan.android.mrn.engine.MRNStorageManager;

public class MRNStorageManagerModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "MRNStorageManagerModule";

    public MRNStorageManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getBundleDownloadDir(Promise promise) {
        try {
            // Any exception from the storage manager or the path lookup rejects the promise with
            // that same exception, so the call never stays unsettled.
            promise.resolve(MRNStorageManager.sharedInstance().getBundleDownloadDir().getAbsolutePath());
        } catch (Exception e) {
            //failed
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
