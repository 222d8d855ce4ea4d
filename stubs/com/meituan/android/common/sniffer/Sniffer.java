// Stand-in for the sniffer (business exception monitor) SDK: keeps the context and config given at init; there is no monitor server here.
package com.meituan.android.common.sniffer;

import android.content.Context;

public final class Sniffer {

    private static volatile Context context;
    private static volatile SnifferConfig config;

    private Sniffer() {
    }

    public static void init(Context appContext, SnifferConfig snifferConfig) {
        context = appContext == null ? null : appContext.getApplicationContext();
        config = snifferConfig;
    }

    public static SnifferConfig getConfig() {
        return config;
    }

    public static boolean isInitialized() {
        return config != null;
    }
}
