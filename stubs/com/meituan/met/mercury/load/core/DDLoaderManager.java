// Stand-in for the dynamic-delivery SDK's manager, whose resources come from a delivery backend: keeps
// the context and host environment; there is no backend to deliver anything.
package com.meituan.met.mercury.load.core;

import android.content.Context;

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
