package com.meituan.android.mrn.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;

/**
 * Where MRN runs: the app build (debuggable or not) and the bundle environment chosen in the debug
 * panel ("product", "test", "localServer", stored under the same key as MRNBundleEnvironment).
 */
public class Environments {

    private static final String ENVIRONMENT_KEY = "mrn-mrn_check_update_environment";
    private static final String PRODUCT_ENVIRONMENT = "product";

    /** The app is a debuggable build. */
    public static boolean isAppDebug() {
        Context context = AppContextGetter.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isAppOnline() {
        return !isAppDebug();
    }

    /** MRN's debug features are on in debuggable builds. */
    public static boolean isDebug() {
        return isAppDebug();
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isDebugEnabled(Context context) {
        return isDebug();
    }

    public static boolean isDebugDisabled(Context context) {
        return !isDebugEnabled(context);
    }

    public static boolean isDebugKitEnabled() {
        return isDebug();
    }

    /** The bundle environment: "product" unless another one was chosen. */
    public static String getEnv() {
        Context context = AppContextGetter.getAppContext();
        String env = MRNCIPStorageCenter.getString2(context, ENVIRONMENT_KEY, PRODUCT_ENVIRONMENT);
        return env != null ? env : PRODUCT_ENVIRONMENT;
    }

    public static boolean isOnline() {
        return PRODUCT_ENVIRONMENT.equals(getEnv());
    }

    public static boolean isProductionEnvironment() {
        return isOnline();
    }

    public static boolean isReleaseEnvironment() {
        return isAppOnline() && isOnline();
    }
}
