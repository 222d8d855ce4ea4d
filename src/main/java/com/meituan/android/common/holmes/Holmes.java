package com.meituan.android.common.holmes;

import android.content.Context;

import com.meituan.android.common.holmes.strategy.HolmesStrategy;

/**
 * The Holmes SDK's entry: holds the app context, the host's config and the trace strategy.
 */
public final class Holmes {

    private static final String VERSION = "1.3.16.2";

    private static volatile Context appContext;
    private static volatile HolmesConfig config;
    private static volatile HolmesStrategy strategy;

    private Holmes() {
    }

    public static void init(Context context, HolmesConfig holmesConfig, HolmesStrategy holmesStrategy) {
        if (context == null || holmesConfig == null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        config = holmesConfig;
        strategy = holmesStrategy;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static HolmesConfig getConfig() {
        return config;
    }

    public static HolmesStrategy getStrategy() {
        return strategy;
    }

    /**
     * The SDK's version: the command server's path names it, and the trace blacklist is kept per version.
     */
    public static String getVersion() {
        return VERSION;
    }

    public static boolean isDebug() {
        return config != null && config.isDebug();
    }

    public static String getAppHash() {
        return config != null ? config.getAppHash() : null;
    }
}
