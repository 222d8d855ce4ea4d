/*
 * Caches a one-way readiness flag for the web view engine, so availability checks ask the manager
 * only until it first reports ready.
 */
package com.meituan.msc.lib.interfaces;

import com.meituan.mtwebkit.internal.MTWebViewManager;

import java.util.HashMap;

public class MTWebViewUtil {

    static boolean sWebViewReady = false;

    public static boolean isDefaultWebViewAvailable() {
        return isWebViewAvailableFor("default");
    }

    public static boolean isWebViewAvailableFor(String webViewBundle) {
        return checkWebViewAvailable(webViewBundle, true, null);
    }

    public static boolean isWebViewAvailableWithFallback(String webViewBundle, boolean syncNeeded) {
        return checkWebViewAvailable(webViewBundle, syncNeeded, null);
    }

    public static boolean checkWebViewAvailable(String webViewBundle, boolean syncNeeded, HashMap<String, Object> env) {
        // The flag is never reset here, so once true, later calls return at once without querying
        // the manager again.
        if (sWebViewReady) {
            return true;
        } else {
            sWebViewReady = MTWebViewManager.isWebViewReady();
        }
        return sWebViewReady;
    }
}
