package com.meituan.android.mrn.utils;

/**
 * Whether the app is in the foreground, as its activities' starts and stops tell it.
 */
public final class AppStateSwitchUtil {

    private static final AppStateSwitchUtil INSTANCE = new AppStateSwitchUtil();

    private volatile boolean foreground;

    public static AppStateSwitchUtil getInstance() {
        return INSTANCE;
    }

    public void onAppForeground() {
        foreground = true;
    }

    public void onAppBackground() {
        foreground = false;
    }
}
