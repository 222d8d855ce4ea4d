/*
 * Wraps UsbDeviceConnection.bulkTransfer. On Android 8 and above each call is limited to 300
 * bytes; on older versions the full length is passed through.
 */
package com.sankuai.erp.print.utils;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Build;

import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class UsbConnUtils {
    private static final int ANDROID_O_SDK_INT = 26;
    private static final Logger logger = LoggerFactory.getLogger("UsbConnUtils");
    /**
     * Evaluated once when the class loads, and logged once by the static block.
     */
    private static final boolean isAndroid8OrAbove = Build.VERSION.SDK_INT >= ANDROID_O_SDK_INT;
    private static final int MAX_TRANSFER_SIZE = 300;

    static {
        logger.info(isAndroid8OrAbove ? "当前平台为android8" : "当前平台低于android8");
    }

    public static int bulkTransferChunked(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
        int ret;
        if (length <= 0) {
            return connection.bulkTransfer(endpoint, buffer, offset, 0);
        }
        if (isAndroid8OrAbove) {
            int transferLength;
            int remaining = length;
            // Each attempt starts at the same offset, and the loop stops at the first positive
            // result. Example: for length 700, a first call of 300 that returns 300 ends the loop
            // with 300. If it fails, calls of 300 and then 100 follow, and the last result is
            // returned.
            do {
                transferLength = Math.min(remaining, MAX_TRANSFER_SIZE);
                remaining -= transferLength;
                ret = connection.bulkTransfer(endpoint, buffer, offset, transferLength);
            } while (ret <= 0 && remaining > 0);
            return ret;
        } else {
            return connection.bulkTransfer(endpoint, buffer, offset, length);
        }
    }
}
