/*
 * Finds this device's serial printer ports and builds paths and keys for them. getDevice first
 * reads a mainboard port config file and turns its supported serial printer entries into a
 * SerialDevice. If that gives nothing, it loads a bundled JSON list and picks an entry by model,
 * firmware, then brand. Each port is parsed into a name and a number, for example "ttyS1" becomes
 * name "ttyS" and port 1. Flow-control settings depend on whether the port uses hardware flow
 * control. acquirePermission can make a device node readable and writable through su before it is
 * opened.
 */
package com.sankuai.erp.print.driver.serial;

import android.os.Build;

import androidx.annotation.Nullable;

import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.GsonUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.utils.AssetsUtils;
import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SerialUtils {
    /**
     * Chunk sizes in bytes and pauses in milliseconds for ports with hardware flow control (crts)
     * and without it; getSerials applies the same 8/300 and 256/400 pairs as literals.
     */
    private static final int crtsFlowInterval = 300;
    private static final int crtsFlowSize = 8;
    private static final int flowInterval = 400;
    private static final int flowSize = 256;
    private static final Logger logger = LoggerFactory.getLogger(SerialUtils.class.getSimpleName());

    /**
     * Returns true at once when the node is already readable and writable. Otherwise it runs chmod
     * through su and succeeds only when su exits with 0 and both permissions are then actually
     * present. A missing node, a non-zero exit or any exception gives false. The finally block
     * closes all three process streams and destroys the process on every path.
     */
    public static boolean acquirePermission(File device) {
        if (device == null || !device.exists()) {
            return false;
        }
        if (device.canRead() && device.canWrite()) {
            return true;
        }
        boolean hasPermission = false;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("/system/bin/su");
            process.getOutputStream().write(("chmod 777 " + device.getAbsolutePath() + "\n" + "exit\n").getBytes());
            process.getOutputStream().flush();
            if (process.waitFor() == 0 && device.canRead() && device.canWrite()) {
                hasPermission = true;
            }
            return hasPermission;
        } catch (Exception e) {
            logger.exception("acquirePermission error -> file: " + device.getAbsolutePath(), e);
            return false;
        } finally {
            if (process != null) {
                CloseableUtil.closeQuietly(process.getOutputStream());
                CloseableUtil.closeQuietly(process.getInputStream());
                CloseableUtil.closeQuietly(process.getErrorStream());
                process.destroy();
            }
        }
    }

    /**
     * Returns null when the config has no supported serial printer with a parsable port, which
     * makes getDevice fall back to the bundled list. Cash-box support is set only when the config
     * has a cash-box entry, and only a support value of 1 enables it.
     */
    @Nullable
    private static SerialDevice convertToSerialDevice(@Nullable SaBaoDeviceConfig saBaoDeviceConfig) {
        if (saBaoDeviceConfig == null) {
            return null;
        }
        SerialDevice serialDevice = new SerialDevice();
        serialDevice.setModel(Build.MODEL);
        serialDevice.setBrand(Build.BRAND);
        SaBaoDeviceConfig.CashBoxBean cashBoxBean = saBaoDeviceConfig.getCashBox();
        if (cashBoxBean != null) {
            serialDevice.setCashBox(cashBoxBean.getSupport() == 1);
        }
        List<SerialDevice.Serial> serials = getSerials(saBaoDeviceConfig.getSerialPrinter());
        if (serials == null || serials.isEmpty()) {
            logger.debug("convertToSerialDevice -> not serialPrinter", new Object[0]);
            return null;
        }
        serialDevice.setPrinterSerials(serials);
        return serialDevice;
    }

    /**
     * Takes every entry whose model equals the given model. No match returns the default entry,
     * which is the last one with both brand and model null. A single match returns it directly.
     * With several matches the first rule that hits wins: an extra value contained in the firmware
     * string, then no extra and an equal brand, then no extra and no brand. Otherwise it falls
     * back to the default entry, which may be null.
     */
    private static SerialDevice matchDevice(List<SerialDevice> lstDevices, String brand, String model, String productFirmware) {
        List<SerialDevice> devicesList = new ArrayList<>();
        SerialDevice defaultDev = null;
        for (SerialDevice device : lstDevices) {
            if (CommonUtils.isEqualNullSafe(device.getModel(), model)) {
                devicesList.add(device);
            }
            if (device.getBrand() == null && device.getModel() == null) {
                defaultDev = device;
            }
        }
        if (devicesList.size() == 0) {
            return defaultDev;
        }
        if (devicesList.size() == 1) {
            return devicesList.get(0);
        }
        for (SerialDevice device2 : devicesList) {
            if (device2.getExtra() != null && productFirmware != null && productFirmware.contains(device2.getExtra())) {
                return device2;
            }
        }
        for (SerialDevice device3 : devicesList) {
            if (device3.getExtra() == null && CommonUtils.isEqualNullSafe(brand, device3.getBrand())) {
                return device3;
            }
        }
        for (SerialDevice device4 : devicesList) {
            if (device4.getExtra() == null && device4.getBrand() == null) {
                return device4;
            }
        }
        return defaultDev;
    }

    /**
     * Catches every exception and returns null, so callers see a failed lookup and an unknown
     * device the same way.
     */
    public static SerialDevice getDevice() {
        try {
            SerialDevice serialDevice = getDeviceFromConfigFile();
            if (serialDevice != null) {
                return serialDevice;
            }
            logger.warn("getDevice -> assert config", new Object[0]);
            List<SerialDevice> lstDevices = GsonUtil.fromJsonList(AssetsUtils.readAssetFile("SerialPrinterConfig.json"), SerialDevice.class);
            if (!CommonUtils.isAnyEmpty(lstDevices)) {
                // Matches on the build brand and model and the ro.product.firmware property, which
                // may be null; matchDevice then skips the firmware rule.
                return matchDevice(lstDevices, Build.BRAND, Build.MODEL, PlatformUtils.getSystemProperty("ro.product.firmware", null));
            }
            logger.error("SerialDevice is null", new Object[0]);
            return null;
        } catch (Exception e) {
            logger.exception("getDevice ->  ", e);
            return null;
        }
    }

    @Nullable
    private static SerialDevice getDeviceFromConfigFile() {
        String deviceConfigFile = readDeviceConfigStr();
        if (StringUtil.isEmpty(deviceConfigFile)) {
            logger.debug("getDeviceFromConfigFile -> not config file", new Object[0]);
            return null;
        }
        logger.info("getDeviceFromConfigFile -> {} ", new Object[]{deviceConfigFile});
        // A config that parses to null, or that lists no usable serial printer, gives null here.
        return convertToSerialDevice((SaBaoDeviceConfig) GsonUtil.fromJson(deviceConfigFile, SaBaoDeviceConfig.class));
    }

    /**
     * Reads the mainboard port config; returns an empty string when the file is absent
     * and null when reading fails.
     */
    private static String readDeviceConfigStr() {
        StringBuilder resultStr = new StringBuilder();
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Lines are joined with no separator between them, so the JSON must not depend on line
            // breaks.
            File file = new File("/mnt/private/config/mainboardport.config");
            if (file.isFile() && file.exists()) {
                fileInputStream = new FileInputStream(file);
                inputStreamReader = new InputStreamReader(fileInputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    resultStr.append(line);
                }
            }
            return resultStr.toString();
        } catch (Exception e) {
            logger.exception("getSaobaDeviceConfigStr() -> 读取设备信息失败", e);
            return null;
        } finally {
            CloseableUtil.closeQuietly(bufferedReader);
            CloseableUtil.closeQuietly(inputStreamReader);
            CloseableUtil.closeQuietly(fileInputStream);
        }
    }

    /**
     * Never returns null; a null or empty input gives an empty list. Entries that are null, have a
     * support value other than 1, or have a port string that splitSerialPort rejects are skipped.
     * If the number part cannot be parsed, the port stays in the list with portValid false, and
     * getDevicePath and getSerialKey then leave the number out.
     */
    private static List<SerialDevice.Serial> getSerials(List<SaBaoDeviceConfig.SerialPrinterBean> serialPrinterBeans) {
        List<SerialDevice.Serial> serials = new ArrayList<>();
        if (serialPrinterBeans != null && !serialPrinterBeans.isEmpty()) {
            for (SaBaoDeviceConfig.SerialPrinterBean serialPrinterBean : serialPrinterBeans) {
                if (serialPrinterBean != null && serialPrinterBean.getSupport() == 1) {
                    String[] serialPort = splitSerialPort(serialPrinterBean.getSerialPort());
                    if (null != serialPort) {
                        SerialDevice.Serial serial = new SerialDevice.Serial();
                        serial.setBaudRate(serialPrinterBean.getBaudRate());
                        serial.setName(serialPort[0]);
                        try {
                            serial.setPort(Integer.parseInt(serialPort[1]));
                            serial.setPortValid(true);
                        } catch (Exception e) {
                            serial.setPortValid(false);
                            logger.exception("getSerial() -> parseInt is Exception ", e);
                        }
                        serial.setCrts(serialPrinterBean.getCrtscts() == 1);
                        serial.setCashBox(serialPrinterBean.getCashBox() == 1);
                        // Hardware flow control gets small chunks and short pauses (8 bytes every
                        // 300 ms); other ports get 256 bytes every 400 ms.
                        serial.setFlowSize(serial.isCrts() ? 8 : 256);
                        serial.setFlowInterval(serial.isCrts() ? 300 : 400);
                        serials.add(serial);
                    }
                }
            }
        }
        return serials;
    }

    /**
     * For name "ttyS" and port 1 the result is "/dev/ttyS1"; with an invalid port it is
     * "/dev/ttyS". A null serial gives an empty string.
     */
    public static String getDevicePath(SerialDevice.Serial serial) {
        if (serial == null) {
            return "";
        }
        if (serial.isPortValid()) {
            return "/dev/" + serial.getName() + serial.getPort();
        }
        return "/dev/" + serial.getName();
    }

    @Nullable
    private static String[] splitSerialPort(@Nullable String port) {
        if (StringUtil.isEmpty(port)) {
            return null;
        }
        String[] strings = new String[2];
        int index = 0;
        for (int i = 0; i < port.length(); i++) {
            char element = port.charAt(i);
            if (element < '0' || element > '9') {
                index++;
            }
        }
        if (index >= port.length()) {
            return null;
        }
        strings[0] = port.substring(0, index);
        strings[1] = port.substring(index);
        return strings;
    }

    /**
     * For "ttyS" and port 1 the key is "SERIAL-ttyS-1"; without a valid port it is "SERIAL-ttyS".
     * A null serial gives an empty string.
     */
    public static String getSerialKey(SerialDevice.Serial serial) {
        if (serial == null) {
            return "";
        }
        if (serial.isPortValid()) {
            return "SERIAL-" + serial.getName() + "-" + serial.getPort();
        }
        return "SERIAL-" + serial.getName();
    }
}
