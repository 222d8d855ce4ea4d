/*
 * Exposes a JavaScript-callable postMessage method that forwards each message string from the page
 * to the wrapper given at construction.
 */
package com.meituan.android.mrn.component.mrnwebview;

import android.webkit.JavascriptInterface;

class RNCWebViewBridge {
    protected static final String TAG = "MRNWebView";

    private MRNTitansWebViewWrapper webViewWrapper;

    RNCWebViewBridge(MRNTitansWebViewWrapper wrapper) {
        webViewWrapper = wrapper;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        webViewWrapper.onMessage(message);
    }
}
