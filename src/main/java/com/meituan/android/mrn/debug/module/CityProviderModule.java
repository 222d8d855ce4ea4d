/*
 * Exposes the app's located and selected city ids to JavaScript as the MRNCityProviderModule
 * module, reading each from CityProvider's city control fresh on every call.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.meituan.android.mrn.config.CityProvider;

public class CityProviderModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MRNCityProviderModule";

    public CityProviderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getLocationCityID(Promise promise) {
        try {
            long cityId = CityProvider.getCityControl(getReactApplicationContext()).getLocatedCityId();
            promise.resolve(String.valueOf(cityId));
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getSelectedCityID(Promise promise) {
        try {
            long cityId = CityProvider.getCityControl(getReactApplicationContext()).getCurrentCityId();
            promise.resolve(String.valueOf(cityId));
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
