// Stand-in for the web container's environment: its debug switch, off unless the app turns it on.
package com.sankuai.meituan.android.knb.util;

public final class EnvUtil {
    private static final EnvUtil INSTANCE = new EnvUtil();

    private volatile boolean debugTitans;

    private EnvUtil() {
    }

    public static EnvUtil self() {
        return INSTANCE;
    }

    public boolean debugTitans() {
        return debugTitans;
    }

    public void setDebugTitans(boolean debug) {
        debugTitans = debug;
    }
}
