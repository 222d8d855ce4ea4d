// Stand-in for the privacy-compliance SDK's app lifecycle tracker: told when the app goes to the background or foreground, and tells its listeners.
package com.meituan.android.privacy.impl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds a foreground flag that onAppBackground and onAppForeground set, and each call tells every
 * registered callback; a callback is registered at most once.
 */
public final class LifeCycleMonitor {

    private static volatile boolean sForeground;
    private static final CopyOnWriteArrayList<ForegroundChangeCallback> sCallbacks = new CopyOnWriteArrayList<>();

    private LifeCycleMonitor() {
    }

    public interface ForegroundChangeCallback {
        void onChange(boolean foreground);
    }

    public static void registerForegroundChangeCallback(ForegroundChangeCallback callback) {
        if (callback != null) {
            sCallbacks.addIfAbsent(callback);
        }
    }

    public static void onAppBackground() {
        sForeground = false;
        notifyChange(false);
    }

    public static void onAppForeground() {
        sForeground = true;
        notifyChange(true);
    }

    public static boolean isForeground() {
        return sForeground;
    }

    private static void notifyChange(boolean foreground) {
        for (ForegroundChangeCallback callback : sCallbacks) {
            callback.onChange(foreground);
        }
    }
}
