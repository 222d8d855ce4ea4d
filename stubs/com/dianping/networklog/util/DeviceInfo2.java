// Stand-in for the logging SDK's device info: model and system version read once at init.
package com.dianping.networklog.util;

import android.os.Build;

public final class DeviceInfo2 {
    private static volatile String model;
    private static volatile String osVersion;

    private DeviceInfo2() {
    }

    public static void init() {
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return model;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    /**
     * Model and system version as one text, read now if init has not run.
     */
    public static String getDeviceInfo() {
        if (model == null) {
            init();
        }
        return model + " Android " + osVersion;
    }
}
