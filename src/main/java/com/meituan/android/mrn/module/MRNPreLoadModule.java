/*
 * Gives JavaScript a fire-and-forget bridge call that asks the engine to preload a bundle by name.
 */
package com.meituan.android.mrn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.mrn.engine.MRNManager;

@ReactModule(name = MRNPreLoadModule.MODULE_NAME)
public class MRNPreLoadModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MRNPreLoadModule";
    public MRNPreLoadModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void preLoadByBundleName(String bundleName) {
        // Forwards the name unchanged, with no checks here, together with this module's
        // application context. As an asynchronous bridge method it returns nothing to JS.
        MRNManager.preLoadBundle(getReactApplicationContext(), bundleName);
    }
}
