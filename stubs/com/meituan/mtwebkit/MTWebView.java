// Stand-in for the bundled WebView engine's view: here only the class loader of the engine's own classes, the system WebView's.
package com.meituan.mtwebkit;

import android.webkit.WebView;

public class MTWebView {

    /**
     * The loader of the engine's classes: the system WebView's; the app's own where the system
     * gives none.
     */
    public static ClassLoader getWebViewClassLoader() {
        try {
            ClassLoader loader = WebView.getWebViewClassLoader();
            if (loader != null) {
                return loader;
            }
        } catch (Throwable ignored) {
            // no system WebView provider in this process
        }
        return MTWebView.class.getClassLoader();
    }
}
