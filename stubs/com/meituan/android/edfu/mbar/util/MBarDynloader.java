// Stand-in for the MBar barcode engine's native library loader (no engine library on this host): nothing is ever loaded.
package com.meituan.android.edfu.mbar.util;

import android.content.Context;

public class MBarDynloader {

    /** Whether the engine library is loaded. */
    public static boolean loaded;
    /** Whether a scan page is using the engine. */
    public static boolean inUse;

    /** Marks the engine in use and loads it. */
    public static void init(Context context) {
        inUse = true;
        load(context);
    }

    /** There is no engine library to load here, so it stays unloaded. */
    public static void load(Context context) {
    }

    public static void unload() {
        loaded = false;
    }

    public static void release() {
        unload();
        inUse = false;
    }
}
