/*
 * Host app values (identifiers, channel, city, app ID, context) supplied to the webview layer.
 */
package com.meituan.mtwebkit.internal.env;

import android.content.Context;

public interface IMTWebViewEnvInfo {
    String getUUID();
    String getUserID();
    String getDeviceId();
    String getChannel();
    long getCityID();
    int getAppID();
    Context getApplicationContext();
}
