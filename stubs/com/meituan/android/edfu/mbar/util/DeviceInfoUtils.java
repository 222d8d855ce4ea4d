// Stand-in for the MBar barcode engine's device tuning lists (no device list on this host): no device needs exposure tuning.
package com.meituan.android.edfu.mbar.util;

public class DeviceInfoUtils {

    /** Whether this device model needs the exposure lowered while scanning. */
    public static boolean needExposureCompensation() {
        return false;
    }

    /** Whether this device model must keep the exposure above its minimum. */
    public static boolean limitExposureCompensation() {
        return false;
    }

    /** Whether the flash should lower the exposure on this device model. */
    public static boolean checkDeviceExposure() {
        return needExposureCompensation();
    }
}
