package com.meituan.met.mercury.load.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry of the dynamic-delivery loader: keeps the application context and the host environment
 * that the loaders report to the delivery service.
 */
public final class DDLoaderManager {
    private static volatile Context context;
    private static volatile LoaderEnvironment environment;
    private static final Map<String, DDLoader> loaders = new ConcurrentHashMap<>();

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

    /**
     * Where the delivery service is: the setting ddd.server; none by default, so nothing is
     * taken from the network.
     */
    public static String getServer() {
        return System.getProperty("ddd.server");
    }

    /**
     * The one loader of a business, made on first use.
     */
    public static DDLoader getLoader(String business) {
        DDLoader loader = loaders.get(business);
        if (loader == null) {
            synchronized (loaders) {
                loader = loaders.get(business);
                if (loader == null) {
                    loader = new DDLoader(business);
                    loaders.put(business, loader);
                }
            }
        }
        return loader;
    }
}
