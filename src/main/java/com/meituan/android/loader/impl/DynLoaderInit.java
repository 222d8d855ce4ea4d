package com.meituan.android.loader.impl;

import android.content.Context;
import android.util.Log;

/**
 * Entry of the dynamic loader, which fetches native libraries and resources on demand from the
 * delivery service. It keeps the context, the host's parameters and the debug flag; with no
 * delivery service to fetch from, start() has nothing to download.
 */
public class DynLoaderInit {

    public static final String TAG = "DynLoader";

    public static volatile Context context;

    public static volatile boolean debug;

    private static volatile DynParamsProvider paramsProvider;

    private static volatile boolean started;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void init(Context ctx, DynParamsProvider provider) {
        context = ctx != null && ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        paramsProvider = provider;
    }

    public static DynParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    /**
     * Starts loading once init has run; later calls do nothing.
     */
    public static synchronized void start() {
        if (started || context == null) {
            return;
        }
        started = true;
        if (debug) {
            Log.d(TAG, "started; no delivery service, nothing to download");
        }
    }
}
