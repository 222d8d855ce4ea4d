/*
 * Starts the Flipper plugin by reflection when debugging is enabled or the stored flipper_enable
 * flag is set, so the plugin class is needed only at runtime.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;

import com.meituan.android.mrn.common.MRNCIPStorageCenter;

import java.lang.reflect.Method;

public class FlipperUtils {

    public static final String flipperEnableKey = "flipper_enable";

    public static void initFlipper(Context context) {
        if (context == null || !isFlipperEnabled(context)) {
            return;
        }

        try {

            // Any failure here, including the class or method being absent, is caught and only
            // printed.
            Class<?> flipperManager = Class.forName("com.meituan.android.flipperplugin.MRNFlipperManager");

            Method init = flipperManager.getMethod("init", Context.class);

            init.invoke(null, context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static boolean isFlipperEnabled(Context context) {
        try {
            return Environments.isDebugEnabled(context) || MRNCIPStorageCenter.getBoolean2(context, flipperEnableKey, false);
        } catch (Exception ex) {
            return false;
        }
    }
}
