package com.meituan.msi;

import android.content.Context;

/**
 * Process-wide state of the API portal: the application context.
 */
public class ApiPortalGlobalEnv {

    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx != null && ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
