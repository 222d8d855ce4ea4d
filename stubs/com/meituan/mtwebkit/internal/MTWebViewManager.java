// Stand-in for the bundled WebView engine's manager: the system WebView is the engine here.
package com.meituan.mtwebkit.internal;

import android.webkit.WebView;

public final class MTWebViewManager {
    private MTWebViewManager() {
    }

    /**
     * Whether a WebView engine is installed and can be used: the system WebView package.
     */
    public static boolean isWebViewReady() {
        try {
            return WebView.getCurrentWebViewPackage() != null;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Whether a downloaded engine package is on the device and ready to load: never, as the system
     * WebView is the engine here.
     */
    public static boolean isLocalPackageAvailable() {
        return false;
    }
}
