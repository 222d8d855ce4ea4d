/*
 * Lazily creates one shared WebViewCompat, initialised with the first non-null Context passed in,
 * and reads the WebView name and version from it.
 */
package com.meituan.android.common.metricx.utils;

import android.content.Context;

import com.meituan.WebViewCompat;

public class WebViewUtils {
    private static WebViewCompat webViewCompat;

    /**
     * Once the instance exists, later contexts are ignored, including null. With no instance yet,
     * a null context makes both getters return null.
     */
    private static boolean ensureInitialized(Context context) {
        if (webViewCompat == null) {
            if (context == null) {
                return false;
            }
            webViewCompat = new WebViewCompat();
            webViewCompat.init(context);
        }
        return true;
    }

    public static String getWebViewName(Context context) {
        if (ensureInitialized(context)) {
            return webViewCompat.getName();
        }
        return null;
    }

    public static String getWebViewVersion(Context context) {
        if (ensureInitialized(context)) {
            return webViewCompat.getVersion();
        }
        return null;
    }
}
