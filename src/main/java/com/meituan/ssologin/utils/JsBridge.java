package com.meituan.ssologin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Link from the SSO web pages to the apps on the device: a page url with an app scheme (anything
 * but the web's own schemes) is handed to the app that handles it instead of being loaded in the
 * WebView.
 */
public class JsBridge {

    private Activity activity;

    private WebView webView;

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * @return true when the url was for an app and has been handed on (or no app takes it), false
     * when the WebView should load it itself
     */
    public boolean handleUrl(String url) {
        if (activity == null || url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        if ("http".equals(scheme) || "https".equals(scheme) || "about".equals(scheme)
                || "data".equals(scheme) || "javascript".equals(scheme) || "file".equals(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                Utils.logDebug(this, "no app handles " + scheme);
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
        return true;
    }

    public void dispose() {
        if (webView != null) {
            webView.stopLoading();
        }
        webView = null;
        activity = null;
    }
}
