package com.meituan.ssologin.utils;

import android.content.Context;
import android.os.Build;

/**
 * Which system ROM the device runs, for picking how to darken the status bar text.
 */
public class DeviceUtils {

    /** Unknown ROM below Android 6.0: the status bar text cannot be darkened. */
    public static final int ROM_OTHER = 0;

    /** MIUI: darkened through its extra window flags. */
    public static final int ROM_MIUI = 1;

    /** Flyme: darkened through its window attribute fields. */
    public static final int ROM_FLYME = 4;

    /** Android 6.0 and later: darkened through SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. */
    public static final int ROM_ANDROID_M = 6;

    public static int getRomType(Context context) {
        if (Utils.isMiui()) {
            return ROM_MIUI;
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return ROM_FLYME;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ROM_ANDROID_M;
        }
        return ROM_OTHER;
    }
}
