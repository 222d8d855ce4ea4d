// Stand-in for the bundled WebView engine's settings: the system WebView is the engine here.
package com.meituan.mtwebkit;

import android.content.Context;
import android.webkit.WebSettings;

public class MTWebSettings {

    public static String getDefaultUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
