// Stand-in for the locating SDK's context holder: the application context the SDK was started with.
package com.meituan.android.common.locate.provider;

import android.content.Context;

public final class ContextProvider {

    private static volatile Context sContext;

    private ContextProvider() {
    }

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
