/*
 * Resolves USB vendor and product ids from a printer puid. Each public getter first tries to parse
 * a puid of the form /vendor/product[/rest]. If that fails, it scans the devices UsbManager
 * currently lists, matching each one through PlatformUtils.getUsbDeviceInfo against the puid.
 * Parse errors and unresolved devices are reported through CodeLogger, and the result then falls
 * back to 0.
 */
package com.sankuai.saas.foundation.printer.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.log.IMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsbDeviceUtils {

    /**
     * Base log message shared by every report here; callers add the event, type, level and details
     * before calling report().
     */
    private static IMessage createCommonMessage() {
        return CodeLogger.obtainMessage()
                .setScene("searchPrinter")
                .setModule("usb");
    }

    /**
     * 获取USB设置信息
     */
    private static UsbDevice getUsbDevice(String puid) {
        // Without the USB service no device can match, so null is returned, the same as for an
        // unmatched puid.
        UsbManager usbManager = (UsbManager) SaContext.getContext().getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return null;
        }
        List<UsbDevice> usbDeviceList = getUsbDevice(usbManager);
        // Returns the first device whose info string equals the puid exactly, or null when none
        // does.
        for (UsbDevice usbDevice : usbDeviceList) {
            String oneDeviceId = PlatformUtils.getUsbDeviceInfo(usbDevice);
            if (TextUtils.equals(oneDeviceId, puid)) {
                return usbDevice;
            }
        }
        return null;
    }

    /**
     * 获取product id
     *
     * @param puid usb puid
     * @return usb product id
     */
    public static int getUsbProductId(String puid) {
        // A null or empty puid returns 0 without logging or touching USB.
        if (TextUtils.isEmpty(puid)) {
            return 0;
        }

        try {
            // Group 1 is the vendor id and group 2 the product id, so /1234/5678/abc yields 5678;
            // a puid with non-digit parts or another shape skips to the device scan.
            Pattern pattern = Pattern.compile("^/(\\d+)/(\\d+)(/.*)?$");
            Matcher matcher = pattern.matcher(puid);
            if (matcher.matches()) {
                return Integer.parseInt(matcher.group(2));
            }
        } catch (Exception e) {
            // Reached when a digit group overflows int, for example twelve digits make parseInt
            // throw; the failure is logged and the device scan still runs.
            createCommonMessage()
                    .setEvent("get_usb_product_id")
                    .setType(0)
                    .setLevel(2)
                    .setThrowable(e)
                    .putValue("msg", puid + "'s format does not match")
                    .report();
        }

        // Fallback for puids that are not in the numeric path form, or whose parse failed.
        UsbDevice usbDevice = getUsbDevice(puid);
        if (usbDevice != null) {
            return usbDevice.getProductId();
        }

        // Both parsing and the scan failed, so 0 stands for an unknown id; SearchPrinterTOImpl
        // stores this 0 as it is.
        createCommonMessage()
                .setEvent("get_usb_product_id")
                .setType(0)
                .setLevel(2)
                .putValue("msg", "usbDevice is NULL")
                .report();
        return 0;
    }

    /**
     * 获取 vendor id
     *
     * @param puid usb puid
     * @return usb vendor id
     */
    public static int getUsbVendorId(String puid) {
        // Mirrors getUsbProductId step for step, but reads regex group 1 and getVendorId and logs
        // under get_usb_vendor_id.
        if (TextUtils.isEmpty(puid)) {
            return 0;
        }

        try {
            Pattern pattern = Pattern.compile("^/(\\d+)/(\\d+)(/.*)?$");
            Matcher matcher = pattern.matcher(puid);
            if (matcher.matches()) {
                // Group 1 is the vendor part, for example 1234 for /1234/5678.
                return Integer.parseInt(matcher.group(1));
            }
        } catch (Exception e) {
            createCommonMessage()
                    .setEvent("get_usb_vendor_id")
                    .setType(0)
                    .setLevel(2)
                    .setThrowable(e)
                    .putValue("msg", puid + "'s format does not match")
                    .report();
        }

        UsbDevice usbDevice = getUsbDevice(puid);
        if (usbDevice != null) {
            return usbDevice.getVendorId();
        }

        createCommonMessage()
                .setEvent("get_usb_vendor_id")
                .setType(0)
                .setLevel(2)
                .putValue("msg", "usbDevice is NULL")
                .report();
        return 0;
    }

    /**
     * 获取USB设备设置信息
     *
     * @param usbManager USB管理器
     * @return 设备信息集合
     */
    private static List<UsbDevice> getUsbDevice(UsbManager usbManager) {
        // Always returns a non-null list, empty when the manager or its device map is missing or
        // empty, so the caller can loop over it without checks.
        List<UsbDevice> deviceList = new ArrayList<>();
        if (usbManager == null) {
            return deviceList;
        }

        HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();
        if (CollectionUtils.isEmpty(usbDeviceList)) {
            return deviceList;
        }

        // Copies only the map's values; the keys are not needed because matching goes through
        // PlatformUtils.getUsbDeviceInfo.
        Iterator<UsbDevice> deviceIterator = usbDeviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            deviceList.add(usbDevice);
        }

        return deviceList;
    }
}
