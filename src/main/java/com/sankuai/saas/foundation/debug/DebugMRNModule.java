/*
 * Exposes fake-location controls to React Native under the module name "debug". Start and stop
 * read their arguments on the calling thread, post the FakeLocationManager call to the main
 * looper, and resolve the promise at once. JavaScript therefore gets its result before the change
 * has been applied. The enabled query is answered directly on the calling thread.
 */
package com.sankuai.saas.foundation.debug;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.debug.ui.location.FakeLocationManager;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;

@ReactModule(name = DebugMRNModule.MODULE_NAME)
public class DebugMRNModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "debug";

    private ReactApplicationContext mContext;

    public DebugMRNModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void isFakeLocationEnabled(Promise promise) {
        promise.resolve(FakeLocationManager.getInstance().isFakeLocationEnabled());
    }

    @ReactMethod
    public void startFakeLocating(ReadableMap parameter, final Promise promise) {
        SafeReadableMap args = new SafeReadableMap(parameter);
        final double latitude = args.getDouble("latitude");
        // The argument key is spelled "longtitude"; callers must send that exact key for the value
        // to be read.
        final double longtitude = args.getDouble("longtitude");
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // SaContext.getContext() is read on the main thread when the task runs, not when
                // the bridge call arrives.
                FakeLocationManager.getInstance().enableFakeLocation(SaContext.getContext(),latitude,longtitude);
            }
        });
        promise.resolve(null);
    }

    @ReactMethod
    public void stopFakeLocating(final Promise promise) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                FakeLocationManager.getInstance().disableFakeLocation();
            }
        });
        promise.resolve(null);
    }

    @Override
    public @NonNull
    String getName() {
        return MODULE_NAME;
    }
}
