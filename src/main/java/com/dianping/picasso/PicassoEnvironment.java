package com.dianping.picasso;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Picasso's view of the host app: its application context, its app id (0 unless the host sets
 * one) and whether it is a release build.
 */
public class PicassoEnvironment {
    public static Context globalContext;

    private static PicassoEnvironment instance;

    public int appID;

    public static synchronized PicassoEnvironment getPicassoEnvironment(Context context) {
        if (instance == null) {
            instance = new PicassoEnvironment();
        }
        if (globalContext == null && context != null) {
            globalContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    /**
     * A build that can't be debugged is a release ("prod") build.
     */
    public static boolean isProd(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
