package com.meituan.msi;

import android.app.Application;
import android.content.Context;

import com.meituan.msi.provider.MsiProvider;

/**
 * Process-wide state of the API portal: the application, the host's provider and the debug flag.
 */
public class ApiPortalGlobalEnv {

    private static volatile Context context;
    private static volatile MsiProvider provider;
    private static volatile boolean debug;

    public static void init(Application application, MsiProvider msiProvider) {
        context = application;
        provider = msiProvider;
    }

    public static Context getContext() {
        return context;
    }

    public static MsiProvider getProvider() {
        return provider;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
