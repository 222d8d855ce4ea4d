/*
 * WebView subclass whose four constructors each call initSettings right after the WebView
 * constructor. As a result every instance starts with file access and password saving turned off
 * in its WebSettings.
 */
package com.meituan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView class that protects against common vulnerabilities with little effort
 * from developers.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
        initSettings();
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    @SuppressLint("NewApi")
    public SafeWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initSettings();
    }

    /**
     * 初始化安全设置
     */
    private void initSettings() {
        applyNewApiFixes();
        // Both settings are changed on the object returned by getSettings, after super has built
        // the view.
        getSettings().setAllowFileAccess(false);
        getSettings().setSavePassword(false);
    }

    @SuppressLint("NewApi")
    private void applyNewApiFixes() {
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        // Forwards unchanged to WebView, and the override only adds the lint suppression for this
        // call.
        super.addJavascriptInterface(object, name);
    }
}
