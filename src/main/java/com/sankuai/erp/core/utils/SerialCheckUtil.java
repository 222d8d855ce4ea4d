/*
 * Static lookup of a DeviceChecker for serial checks; it returns null, so callers must null-check.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.peripheral.manage.check.DeviceChecker;

public class SerialCheckUtil {
    public static DeviceChecker getDeviceChecker() {
        return null;
    }
}
