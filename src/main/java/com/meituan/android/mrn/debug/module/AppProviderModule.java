/*
 * Gives React Native JavaScript app and build information from AppProvider through promise-based
 * methods. Each getter resolves with one provider value, or rejects with any Throwable the
 * provider throws and prints its stack trace, so the caller gets either a value or an error.
 * getAppInfo puts the same values into one map and adds fixed version and platform strings.
 * getPlatform resolves a constant without calling the provider.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.IAppProvider;

public class AppProviderModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript looks the module up by this name, which getName returns.
     */
    public static final String MODULE_NAME = "MRNAppProviderModule";

    public AppProviderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Each getter reads the provider on every call rather than caching, so the result reflects the
     * provider at call time; a failure becomes a rejected promise instead of an exception thrown
     * to the caller.
     */
    @ReactMethod
    public void getAppName(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getAppName());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getAppId(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getAppId());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPerfAppToken(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getPerfAppToken());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPerfAppName(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getPerfAppName());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPerfDebugAppToken(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getPerfDebugAppToken());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPerfDebugAppName(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getPerfDebugAppName());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getChannel(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getChannel());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getDeviceId(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getDeviceId());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getVersionName(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getVersionName());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getVersionCode(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getVersionCode());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getBuildNumber(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getBuildNumber());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Resolves a fixed string written into the code rather than a provider value; getAppInfo puts
     * the same string under mrnVersion, so the two must be changed together.
     */
    @ReactMethod
    public void getMRNVersion(final Promise result) {
        try {
            result.resolve("3.1214.407");
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPrefix(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getPrefix());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getUUID(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getUUID());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getNetworkStatus(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getNetworkStatus());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getKnbWebUrl(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().getKnbWebUrl());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void isInternalApp(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().isInternalApp());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void useTag(final Promise result) {
        try {
            result.resolve(AppProvider.getInstance().useTag());
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * No try block is needed, because resolving a constant makes no provider call that could
     * throw.
     */
    @ReactMethod
    public void getPlatform(final Promise promise) {
        promise.resolve("Android");
    }

    /**
     * Fills the map in one pass; if any provider getter throws, the partly filled map is dropped
     * and the promise is rejected instead.
     */
    @ReactMethod
    public void getAppInfo(final Promise result) {
        try {
            WritableMap data = Arguments.createMap();
            final IAppProvider appProvider = AppProvider.getInstance();
            data.putString("appName", appProvider.getAppName());
            // appId and versionCode are stored as ints, so JavaScript receives numbers for these
            // two keys.
            data.putInt("appId", appProvider.getAppId());
            data.putString("perfAppName", appProvider.getPerfAppName());
            data.putString("perfAppToken", appProvider.getPerfAppToken());
            data.putString("perfDebugAppName", appProvider.getPerfDebugAppName());
            data.putString("perfDebugAppToken", appProvider.getPerfDebugAppToken());
            data.putString("channel", appProvider.getChannel());
            data.putString("deviceId", appProvider.getDeviceId());
            data.putString("versionName", appProvider.getVersionName());
            data.putInt("versionCode", appProvider.getVersionCode());
            data.putString("buildNumber", appProvider.getBuildNumber());
            // mrnVersion, platform and rnVersion are constants, not provider values, so they stay
            // the same whatever the provider returns.
            data.putString("mrnVersion", "3.1214.407");
            data.putString("prefix", appProvider.getPrefix());
            data.putString("uuid", appProvider.getUUID());
            data.putString("networkStatus", appProvider.getNetworkStatus());
            data.putString("knbWebUrl", appProvider.getKnbWebUrl());
            data.putString("platform", "Android");
            data.putString("rnVersion", "0.63.3");
            data.putBoolean("isInternalApp", appProvider.isInternalApp());
            data.putBoolean("useTag", appProvider.useTag());

            result.resolve(data);
        } catch (Throwable e) {
            result.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * React Native registers the module under the returned name.
     */
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
