// Stand-in for the immersive-window library's window helpers: sets and clears window flags.
package com.yunxian.immerse.utils;

import android.view.Window;

public final class WindowUtils {

    private WindowUtils() {
    }

    public static void addFlags(Window window, int flags) {
        if (window != null) {
            window.addFlags(flags);
        }
    }

    public static void clearFlags(Window window, int flags) {
        if (window != null) {
            window.clearFlags(flags);
        }
    }
}
