package com.meituan.sankuai.navisdk.init;

import android.content.Context;

/**
 * Holds the application context the navigation SDK was initialised with. Parts of the SDK that
 * have no context of their own read it from here.
 */
public class NaviInit {

    private static volatile Context sContext;

    private NaviInit() {
    }

    /**
     * Keeps the application context of the given context; a null context is ignored.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
    }

    /**
     * The application context, or null before {@link #init(Context)}.
     */
    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }
}
