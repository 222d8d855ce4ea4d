// Stand-in for the metrics-reporting SDK (its collector server is not reachable here): keeps the config; nothing is uploaded.
package com.meituan.android.common.babel;

import android.content.Context;

public final class Babel {

    private static volatile BabelConfig sConfig;

    private Babel() {
    }

    public static void init(Context context, BabelConfig config) {
        sConfig = config;
    }

    public static BabelConfig getConfig() {
        return sConfig;
    }

    public static boolean isInitialized() {
        return sConfig != null;
    }
}
