/*
 * Picks the address an emulator uses to reach the development machine by checking the build
 * fingerprint, first for VirtualBox and then for a generic emulator.
 */
package com.dianping.picassocontroller.debug;

import android.os.Build;

/**
 * This class was deprecated
 */
@Deprecated
public class DebugDeviceHelper {

    public static final String PLAYGROUND_NAME = "picasso_playground";

    public static final String DEBUG_ACTION = "com.dianping.picasso_DEBUG";
    public static final String DEBUG_TOKEN = "debug_token";
    public static final String DEBUG_DOMAIN = "debug_domain";

    public static final String EMULATOR_HOST = "10.0.2.2";
    public static final String GENYMOTION_HOST = "10.0.3.2";

    public static String getDebugHost() {
        // Because VirtualBox is checked first, a fingerprint containing both vbox and generic
        // yields the Genymotion address.
        if (isVirtualBox()) {
            return GENYMOTION_HOST;
        }
        if (isGenericEmulator()) {
            return EMULATOR_HOST;
        }
        // A fingerprint with neither marker gets null.
        return null;
    }
    private static boolean isVirtualBox() {
        return Build.FINGERPRINT.contains("vbox");
    }

    private static boolean isGenericEmulator() {
        return Build.FINGERPRINT.contains("generic");
    }
}
