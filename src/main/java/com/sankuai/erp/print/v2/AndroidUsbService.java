/*
 * Bridges Android USB broadcasts to the print layer. init registers usbReceiver for attach, detach
 * and the package-specific permission action, and each broadcast that carries a device is passed
 * to every registered UsbDeviceListener. Attach and detach events are also reported to
 * PrinterMonitorReporter. requestPermission sends a request whose answer comes back through the
 * same receiver, so init must run before a permission result can reach listeners. The parse
 * methods turn a device's manufacturer and product names into a DriverBrand and a model/PrintType
 * pair, while the remaining helpers pass device lookup, keys and connections to
 * AndroidUsbDeviceUtils.
 */
package com.sankuai.erp.print.v2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.utils.AndroidUsbDeviceUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Android系统下的USB处理类
 * 通知设备的插拔和变化
 */
public class AndroidUsbService {

    private static final Logger logger = LoggerFactory.getLogger("AndroidUsbService");

    private static final int pendingRequestCode = 5455;

    //USB插拔及权限请求的广播ACTION
    private static final String usbAttachedAction = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    private static final String usbDetachedAction = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    /**
     * Built from the application package name when the class is initialized, so AndroidEnvironment
     * must already hold a context the first time this class is touched. The same string builds the
     * request PendingIntent in requestPermission and is matched in usbReceiver.
     */
    private static final String permissionAction = "printer." + AndroidEnvironment.getContext().getPackageName() + ".PERMISSION";


    /**
     * Unregistering comes first inside the same try. If it throws, which Android does for a
     * receiver that was never registered, the error is only logged and the listeners stay in the
     * set.
     */
    static void destroy() {
        try {
            if (usbReceiver != null) {
                AndroidEnvironment.getContext().unregisterReceiver(usbReceiver);
            }
            listeners.clear();
        } catch (Exception e) {
            logger.error("destroy()", e);
        }
    }


    /**
     * One filter carries all three actions, so a single receiver handles plugging events and
     * permission results. A registration failure is logged and not rethrown, and the service then
     * receives no broadcasts.
     */
    static void init() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(usbAttachedAction);
            filter.addAction(usbDetachedAction);
            filter.addAction(permissionAction);
            AndroidEnvironment.getContext().registerReceiver(usbReceiver, filter);
        } catch (Exception e) {
            logger.error("onInit()", e);
        }
    }

    /**
     * 解析USB品牌
     *
     * @param device 设备信息
     * @return DriverBrand
     */
    static DriverBrand parseBrand(UsbDevice device) {
        if (device == null) {
            return null;
        }
        String manufacturerName = device.getManufacturerName();
        logger.info("parserMTDPBrand() -> manufacturerName:{}", manufacturerName);
        // Starts as null, so any manufacturer name other than the two values checked below yields
        // no brand, and so does a null name. The two values differ, so at most one branch assigns.
        DriverBrand driverBrand = null;
        if (CommonUtils.isEqualNullSafe(manufacturerName, "MTDP")) {
            driverBrand = DriverBrand.MTDP;
        }
        if (CommonUtils.isEqualNullSafe(manufacturerName, "MTPRT")) {
            driverBrand = DriverBrand.MTPRT;
        }
        return driverBrand;
    }

    /**
     * 解出机器对应型号以及类型
     *
     * @param device 设备信息
     * @return 型号与打印类型组成的{@link Pair}
     */
    public static Pair<String, PrintType> parseModelAndType(UsbDevice device) {
        if (device == null) {
            return null;
        }
        String productName = device.getProductName();
        // Null or empty product names stop here because both parsers below split on underscores
        // and take a non-null name.
        if (StringUtil.isEmpty(productName)) {
            logger.warn("parserMtModelAndType() -> productName is empty");
            return null;
        }
        logger.info("parserMtModelAndType() -> productName:{}", productName);

        //优先按型号映射确认具体机器
        Pair<String, PrintType> keyValueResult = parseModel(productName);
        // A mapped model wins unless its model string is "other". In that case, or when nothing
        // maps, the product name is parsed by its parts. For ABC_X1, parseModel looks up X1; if
        // that fails, parseEnModelAndType returns ABC with the type resolved from X1.
        if (keyValueResult != null && !CommonUtils.isEqualNullSafe(keyValueResult.first, "other")) {
            return keyValueResult;
        }

        //按英文名称解析
        return parseEnModelAndType(productName);
    }

    /**
     * 将productName中第一个下划线之后的部分映射为{@link DriverModel}
     *
     * @param productName productName
     * @return 型号与打印类型，无法映射时为null
     */
    private static Pair<String, PrintType> parseModel(@NonNull String productName) {

        // Without an underscore, indexOf returns -1, so splitPos becomes 0 and fails the check.
        // For ABC_, the index is 3, splitPos is 4 and the length is 4, so mtModel stays empty.
        // Otherwise everything after the first underscore is kept, later underscores included:
        // A_B_C gives B_C.
        int splitPos = productName.indexOf("_") + 1;
        String mtModel = "";

        if (splitPos > 0 && splitPos < productName.length()) {
            mtModel = productName.substring(splitPos);
        }

        DriverModel matchModel = StringUtil.isEmpty(mtModel) ? null : DriverModel.fromModel(mtModel);
        if (matchModel == null) {
            return null;
        }
        // The pair holds the model string from DriverModel and the PrintType derived from that
        // model's hardware type.
        return new Pair<>(matchModel.getModel(), PrintType.ofHardwareType(matchModel.getWareType()));
    }

    /**
     * 解析USB打印设备型号和打印种类提取设备英文名称
     */
    private static Pair<String, PrintType> parseEnModelAndType(@NonNull String productName) {

        // String.split drops trailing empty parts, so ABC_ yields one part and returns null. A_B_C
        // yields A with the type of B, and C is ignored.
        String[] splits = productName.split("_");
        if (splits != null && splits.length >= 2) {
            return new Pair<>(splits[0], PrintType.ofEnType(splits[1]));
        }
        return null;
    }

    static String getPermissionAction() {
        return permissionAction;
    }

    static UsbDevice getDevice(String puid) {
        return AndroidUsbDeviceUtils.findDevice(puid);
    }

    static List<UsbDevice> getDevices() {
        return AndroidUsbDeviceUtils.getDeviceList();
    }

    static List<UsbDevice> getAllDevices() {
        return AndroidUsbDeviceUtils.getPrinterDevices();
    }

    /**
     * A null device gives an empty key rather than null, so the monitor reports in usbReceiver
     * always receive a string.
     */
    static String getDeviceKey(UsbDevice device) {
        if (device != null) {
            return AndroidUsbDeviceUtils.getDeviceIdentifier(device);
        }
        return "";
    }

    static boolean isSupported(UsbDevice device) {
        return AndroidUsbDeviceUtils.hasPermission(device);
    }

    static boolean hasPermission(UsbDevice device) {
        return AndroidUsbDeviceUtils.isPrinterDevice2(device);
    }

    static UsbDeviceConnection openConnection(UsbDevice device) {
        return AndroidUsbDeviceUtils.openDevice(device);
    }

    /**
     * Callbacks fired from usbReceiver's onReceive. With registerReceiver called without a
     * handler, they run on the main thread, so implementations should return quickly.
     */
    interface UsbDeviceListener {
        void onPermissionDenied(UsbDevice device);

        void onAttached(UsbDevice device);

        void onDetached(UsbDevice device);

        void onPermissionGranted(UsbDevice device);
    }



    private static final int fallbackCode = 5455;
    static void addListener(UsbDeviceListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The broadcast PendingIntent carries permissionAction, so the user's decision reaches
     * usbReceiver as EXTRA_PERMISSION_GRANTED and is dispatched to onPermissionGranted or
     * onPermissionDenied. A null device returns without any callback.
     */
    static void requestPermission(UsbDevice device) {
        if (device == null) {
            return;
        }
        Intent intent = new Intent(permissionAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AndroidEnvironment.CONTEXT, 0, intent, 0);
        AndroidUsbDeviceUtils.requestUsbPermission(device, pendingIntent);
    }

    static void removeListener(UsbDeviceListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Copy-on-write set: the receiver iterates over a snapshot, so a listener may add or remove
     * itself during a callback without a ConcurrentModificationException. Adding the same listener
     * twice keeps a single entry.
     */
    private static final CopyOnWriteArraySet<UsbDeviceListener> listeners = new CopyOnWriteArraySet<>();

    private static final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // Broadcasts without a device extra are ignored, whatever their action.
                if (device == null || context == null) {
                    return;
                }
                logger.info("receive device: {} action: {}", device.getDeviceName(), action);
                // One try wraps the whole dispatch, so a listener that throws stops the remaining
                // listeners. For attach or detach it also skips the monitor report.
                if (TextUtils.equals(AndroidUsbService.getPermissionAction(), action)) {
                    // Permission request handled, go ahead and connect
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        for (UsbDeviceListener listener : listeners) {
                            listener.onPermissionGranted(device);
                        }
                        logger.info("ACTION_USB_PERMISSION {}", device.getDeviceName());
                    }
                    // Permission denied, call the error handler
                    else {
                        for (UsbDeviceListener listener : listeners) {
                            listener.onPermissionDenied(device);
                        }
                        logger.info("USB permission denied for device {}", device.getDeviceName());
                    }
                } else if (TextUtils.equals(usbAttachedAction, action)) {
                    for (UsbDeviceListener listener : listeners) {
                        listener.onAttached(device);
                    }
                    logger.info("ACTION_USB_ATTACHED {}", device.getDeviceName());
                    // Reported after the listeners have run, keyed by getDeviceKey and stamped
                    // with the current wall-clock time.
                    PrinterMonitorReporter
                            .getInstance()
                            .reportDeviceStatusChange(AndroidUsbService.getDeviceKey(device),System.currentTimeMillis(),"ACTION_USB_ATTACHED");
                } else if (TextUtils.equals(usbDetachedAction, action)) {
                    for (UsbDeviceListener listener : listeners) {
                        listener.onDetached(device);
                    }
                    logger.info("ACTION_USB_DETACHED {}", device.getDeviceName());
                    PrinterMonitorReporter
                            .getInstance()
                            .reportDeviceStatusChange(AndroidUsbService.getDeviceKey(device),System.currentTimeMillis(),"ACTION_USB_DETACHED");

                }
            } catch (Exception e) {
                logger.error("broadcastReceiver", e);
            }
        }
    };
}
