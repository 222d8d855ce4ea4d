package com.meituan.met.mercury.load.core;

import android.content.Context;

/**
 * Entry of the dynamic-delivery loader: keeps the application context and the host environment
 * that the loaders report to the delivery service.
 */
public final class DDLoaderManager {
    private static volatile Context context;
    private static volatile LoaderEnvironment environment;

    private DDLoaderManager() {
    }

    public static void init(Context ctx, LoaderEnvironment env) {
        context = ctx != null && ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        environment = env;
    }

    public static Context getContext() {
        return context;
    }

    public static LoaderEnvironment getEnvironment() {
        return environment;
    }
}
