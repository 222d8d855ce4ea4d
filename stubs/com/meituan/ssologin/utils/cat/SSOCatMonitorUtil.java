// Stand-in for the SSO SDK's CAT response monitor: logs each response's path, status and round-trip time under the host app id; uploads nothing.
package com.meituan.ssologin.utils.cat;

import android.util.Log;

import okhttp3.Response;

public final class SSOCatMonitorUtil {

    private static final String TAG = "SSOCatMonitor";

    private SSOCatMonitorUtil() {
    }

    public static void monitorResponse(Response response, int code) {
        if (response == null) {
            return;
        }
        long elapsed = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
        Log.d(TAG, "app " + SsoCatMonitorManager.getInstance().getHostAppId() + " "
                + response.request().url().encodedPath() + " " + code + " " + elapsed + "ms");
    }
}
