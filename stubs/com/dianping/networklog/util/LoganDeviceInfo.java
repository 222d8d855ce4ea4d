// Stand-in for the logging SDK's device id: the device's Android id.
package com.dianping.networklog.util;

import android.content.Context;
import android.provider.Settings;

public final class LoganDeviceInfo {
    private LoganDeviceInfo() {
    }

    public static String getDeviceId(Context context) {
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
