/*
 * Wraps the Android UsbManager to list attached USB devices, pick out printer-class devices, open
 * them, request and check access permission, and map between a device and an identifier built from
 * its vendor id, product id and serial number. The UsbManager is fetched lazily from
 * AndroidEnvironment's Context and cached in one static field shared by every method; when it is
 * unavailable getDeviceList and getPrinterDevices return an empty list, hasPermission false and
 * openDevice null. Identifier strings are parsed with a regex of the form /digits/digits plus an
 * optional tail for the vendor and product ids, and when that fails the attached devices are
 * scanned for a matching identifier.
 */
package com.sankuai.erp.print.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.v2.AndroidEnvironment;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidUsbDeviceUtils {
    private static final Logger logger = LoggerFactory.getLogger("PlatformUtils");
    /**
     * Filled by getUsbManager; it stays null until a Context yields the USB service, so the lookup
     * is retried on each call until then.
     */
    private static UsbManager usbManager;

    public static String getDeviceIdentifier(final UsbDevice device) {
        if (device == null) {
            return "";
        }
        String serialNumber = null;
        // From Android Q the serial number of a USB device can only be read once permission is
        // granted (getSerialNumber throws SecurityException otherwise), so without permission the
        // serial is passed on as null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AndroidUsbDeviceUtils.hasPermission(device)) {
                serialNumber = device.getSerialNumber();
            }
        } else {
            serialNumber = device.getSerialNumber();
        }
        return PuidUtils.buildPathString(device.getVendorId(), device.getProductId(), serialNumber);
    }

    public static UsbDevice findDevice(String usbDeviceId) {
        final List<UsbDevice> deviceList = getDeviceList();
        // Linear scan over the attached devices; the first whose identifier equals usbDeviceId
        // wins, and null is returned when none matches or the manager is unavailable.
        for (UsbDevice usbDevice : deviceList) {
            if (StringUtil.equalsNullSafe(getDeviceId(usbDevice), usbDeviceId)) {
                return usbDevice;
            }
        }
        return null;
    }

    public static List<UsbDevice> getDeviceList() {
        final List<UsbDevice> result = new ArrayList<>();
        final UsbManager usbManager = getUsbManager();
        if (usbManager == null) {
            return result;
        }
        final HashMap<String, UsbDevice> usbDeviceMap = usbManager.getDeviceList();
        if (CollectionsUtil.isEmpty(usbDeviceMap)) {
            return result;
        }
        // The values are copied into a new list, so callers may change the result without touching
        // the manager's map; the result is never null.
        result.addAll(usbDeviceMap.values());
        return result;
    }

    private static UsbManager getUsbManager() {
        if (usbManager == null) {
            try {
                // Any failure here, such as a missing Context, is logged and leaves the cache
                // null, so the next call tries again.
                usbManager = (UsbManager) AndroidEnvironment.getContext().getSystemService(Context.USB_SERVICE);
            } catch (Exception e) {
                logger.error("getUsbManager error:" + e.getMessage());
            }
        }
        return usbManager;
    }

    /**
     * 获取支持的设备列表
     *
     * @return 设备列表
     */
    public static List<UsbDevice> getPrinterDevices() {
        final List<UsbDevice> result = new ArrayList<>();
        final UsbManager usbManager = getUsbManager();
        if (usbManager == null) {
            return result;
        }
        final HashMap<String, UsbDevice> usbDeviceMap = usbManager.getDeviceList();
        if (CollectionsUtil.isEmpty(usbDeviceMap)) {
            return result;
        }
        // Keeps only devices that expose at least one printer-class interface, as decided by
        // isPrinterDevice2.
        for (UsbDevice usbDevice : usbDeviceMap.values()) {
            if (isPrinterDevice2(usbDevice)) {
                result.add(usbDevice);
            }
        }
        return result;
    }

    public static int getUsbProductId(String usbDeviceId) {
        if (TextUtils.isEmpty(usbDeviceId)) {
            return -1;
        }
        try {
            // Matches "/" digits "/" digits with an optional "/..." tail: "/1155/22304/ABC"
            // matches and group 2 gives 22304, and "/1155/22304" matches too.
            String regString = "^/(\\d+)/(\\d+)(/.*)?$";
            Pattern pattern = Pattern.compile(regString);
            Matcher matcher = pattern.matcher(usbDeviceId);
            if (matcher.matches()) {
                // A digit run too large for int throws NumberFormatException, which is caught and
                // logged before the device lookup below is tried.
                return Integer.parseInt(matcher.group(2));
            }
        } catch (Exception e) {
            logger.error("getUsbProductId error: " + usbDeviceId + "'s format does not match: error: errorMsg " + e.getMessage());
        }
        // Reached when the string does not fit the pattern or parsing failed; the product id then
        // comes from an attached device with the same identifier, or -1 if none.
        UsbDevice usbDevice = findDevice(usbDeviceId);
        if (usbDevice != null) {
            return usbDevice.getProductId();
        }
        logger.error("getUsbProductId error: can`t find usbDevice of " + usbDeviceId);
        return -1;
    }

    /**
     * 设备是否缺少权限
     *
     * @return 是否缺少
     */
    public static boolean isPermissionMissing(UsbDevice device) {
        // Below Android Q this always returns false, in line with getDeviceIdentifier reading the
        // serial there without a permission check.
        if (isAndroidQOrLater()) {
            return !hasPermission(device);
        }
        return false;
    }

    public static int getUsbVendorId(String usbDeviceId) {
        if (TextUtils.isEmpty(usbDeviceId)) {
            return -1;
        }
        try {
            String regString = "^/(\\d+)/(\\d+)(/.*)?$";
            Pattern pattern = Pattern.compile(regString);
            Matcher matcher = pattern.matcher(usbDeviceId);
            if (matcher.matches()) {
                // Same pattern as getUsbProductId but group 1, so "/1155/22304/ABC" gives 1155.
                return Integer.parseInt(matcher.group(1));
            }
        } catch (Exception e) {
            logger.error("getUsbVendorId error: " + usbDeviceId + "'s format does not match: error: errorMsg " + e.getMessage());
        }
        UsbDevice usbDevice = findDevice(usbDeviceId);
        if (usbDevice != null) {
            return usbDevice.getVendorId();
        }
        logger.error("getUsbVendorId error: can`t find usbDevice of " + usbDeviceId);
        return -1;
    }

    public static boolean hasPermission(final UsbDevice usbDevice) {
        final UsbManager usbManager = getUsbManager();
        if (usbManager == null) {
            return false;
        }
        // A null device counts as not permitted.
        if (usbDevice != null && usbManager.hasPermission(usbDevice)) {
            return true;
        }
        return false;
    }

    public static boolean isPrinterDevice2(final UsbDevice usbDevice) {
        if (usbDevice == null) {
            return false;
        }
        final int interfaceCount = usbDevice.getInterfaceCount();
        if (interfaceCount == 0) {
            return false;
        }
        // Returns on the first interface whose class is the USB printer class, so a composite
        // device with any printer interface qualifies; every interface checked up to that point is
        // logged.
        for (int index = 0; index < interfaceCount; index++) {
            final UsbInterface usbInterface = usbDevice.getInterface(index);
            logger.info("isPrinterDevice() -> deviceId: {}, productId: {}, usbInterfaceClass: {}",
                    usbDevice.getDeviceId(), usbDevice.getProductId(), usbInterface.getInterfaceClass());
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }

        // Reached only when no interface is printer-class.
        logger.warn("isSupportDevice() -> false -> deviceId: {}, productId: {}", usbDevice.getDeviceId(), usbDevice.getProductId());
        return false;
    }

    public static UsbDeviceConnection openDevice(final UsbDevice usbDevice) {
        final UsbManager usbManager = getUsbManager();
        if (usbManager == null || usbDevice == null) {
            return null;
        }

        // UsbManager.openDevice itself returns null when the device cannot be opened, so callers
        // must check for null in every case.
        return usbManager.openDevice(usbDevice);
    }

    public static void requestUsbPermission(final UsbDevice usbDevice, final PendingIntent pendingIntent) {
        final UsbManager usbManager = getUsbManager();
        if (usbManager == null || usbDevice == null) {
            return;
        }
        try {
            // The user's grant or denial arrives later through pendingIntent, not from this call;
            // any exception from the request is logged and swallowed.
            usbManager.requestPermission(usbDevice, pendingIntent);
        } catch (Exception e) {
            logger.errorWithCause("requestUsbPermission", e);
        }
    }

    static String getDeviceId(UsbDevice usbDevice) {
        if (usbDevice != null) {
            // findDevice compares against this value, so lookups use exactly the identifier form
            // that getDeviceIdentifier builds.
            return getDeviceIdentifier(usbDevice);
        }
        return "";
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
