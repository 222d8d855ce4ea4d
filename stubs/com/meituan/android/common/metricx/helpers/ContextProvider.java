// Stand-in for the metrics SDK's context holder: keeps the application context given at init.
package com.meituan.android.common.metricx.helpers;

import android.content.Context;

public final class ContextProvider {

    private static final ContextProvider INSTANCE = new ContextProvider();

    private volatile Context context;

    private ContextProvider() {
    }

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        if (ctx != null && context == null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public Context getContext() {
        return context;
    }
}
