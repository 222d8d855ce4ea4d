// Stand-in for React Native's device info helpers (the packager's default address).
package com.facebook.react.modules.systeminfo;

import android.content.Context;

public class AndroidInfoHelpers {

    private static final int PACKAGER_PORT = 8081;

    /** The packager's default host and port as the device reaches it. */
    public static String a(Context context) {
        return "localhost:" + PACKAGER_PORT;
    }

    /** The adb command that forwards the packager's port to the device. */
    public static String b(Context context) {
        return "adb reverse tcp:" + PACKAGER_PORT + " tcp:" + PACKAGER_PORT;
    }
}
