// Stand-in for the native library loader that React Native's host initialises before loading classes
// with native parts. This host has no native libraries to load.
package com.meituan.android.soloader;

import android.content.Context;

public class SoLoader {

    private static volatile Context sContext;

    public static void init(Context context, boolean nativeExopackage) {
        sContext = context.getApplicationContext();
    }

    /** Loads the named native library; there are none on this host, so nothing is loaded. */
    public static boolean loadLibrary(String shortName) {
        return false;
    }
}
