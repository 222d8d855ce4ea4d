// Stand-in for the CDN fail-over SDK's entry point: keeps the app context, the app key and the address of
// the host-list service (none unless the app sets one), and hands out builders per resource key.
package com.meituan.phoenix;

import android.app.Application;
import android.content.Context;

import com.meituan.phoenix.core.PhoenixBuilder;

public final class Phoenix {

    public static volatile Context context;

    private static volatile String appKey;
    private static volatile String dataServiceUrl;

    private Phoenix() {
    }

    public static void init(Application application, String key) {
        context = application;
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * Base URL of the service that lists backup hosts; null when there is none.
     */
    public static String getDataServiceUrl() {
        return dataServiceUrl;
    }

    public static void setDataServiceUrl(String url) {
        dataServiceUrl = url;
    }

    public static PhoenixBuilder with(String key) {
        return new PhoenixBuilder(key);
    }

    public static boolean isDebug() {
        return Constants.DEBUG;
    }

    public static void setDebug(boolean debug) {
        Constants.DEBUG = debug;
    }
}
