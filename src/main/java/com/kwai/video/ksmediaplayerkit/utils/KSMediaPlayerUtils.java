package com.kwai.video.ksmediaplayerkit.utils;

import android.content.Context;

/**
 * The app context and device id the kit was set up with.
 */
public class KSMediaPlayerUtils {
    private static volatile Context appContext;
    private static volatile String deviceId;

    public static void init(Context context, String did) {
        appContext = context;
        deviceId = did;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
