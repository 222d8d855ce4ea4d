package com.meituan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

/**
 * The device's WebView provider: its package name and version, read once by init.
 */
public class WebViewCompat {

    private String name;
    private String version;

    /**
     * Reads the current WebView package; with none installed, name and version stay null.
     */
    public void init(Context context) {
        PackageInfo info = null;
        try {
            info = WebView.getCurrentWebViewPackage();
        } catch (Throwable e) {
            // no WebView provider on this device
        }
        if (info != null) {
            name = info.packageName;
            version = info.versionName;
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
