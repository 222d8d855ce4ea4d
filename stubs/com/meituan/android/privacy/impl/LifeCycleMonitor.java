// Stand-in for the privacy-compliance SDK's app lifecycle tracker: told when the app goes to the background or foreground.
package com.meituan.android.privacy.impl;

public final class LifeCycleMonitor {

    private static volatile boolean sForeground;

    private LifeCycleMonitor() {
    }

    public static void onAppBackground() {
        sForeground = false;
    }

    public static void onAppForeground() {
        sForeground = true;
    }

    public static boolean isForeground() {
        return sForeground;
    }
}
