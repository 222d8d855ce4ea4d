/*
 * Serves printer settings from ConfigCenter. Four values (waiting time, so-linger, driver-status
 * reporting and soft flow control) are registered with one shared listener while the class
 * initializes. They are cached in volatile fields and overwritten when the listener fires. The
 * other settings are read from ConfigCenter on every call, and the USB puid flag is read once on
 * first use and then cached. Port checks reduce a port name to its COM/LPT part and look it up in
 * a comma-separated config list.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.peripheral.annotation.Nullable;
import com.sankuai.peripheral.config.ConfigCenter;
import com.sankuai.peripheral.config.OnConfigChangeListener;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HornUtil {
    private static final String waitingTimeKey = "peripheral.print.waittingtime";
    private static final String solingerKey = "peripheral.print.solinger";
    private static final String reportDriverStatusKey = "peripheral.print.reportdriverstatus";
    public static final String tzxDriverKey = "print.com.tzxDriver";
    public static final String enableReadAbortKey = "print.com.tzx.enable_read_abort";
    public static final String enableFlowCtrlInSoftKey = "print.com.tzx.enableFlowCtrlInSoft";
    public static final String printTimePreLineKey = "print.thermal.printTimePreLine";
    public static final String qrEnableKey = "print.instruction.qr.enable";
    public static final String barcodeEnableKey = "print.instruction.barcode.enable";
    public static final String printIntervalKey = "print.tzx.PrintInterval";
    public static final String lptKeepAliveKey = "print.tzx.LptKeepAlive";
    public static final String keepPrintListKey = "print.tzx.KeepPrintList";
    public static final String printOnceListKey = "print.tzx.PrintOnceList";
    public static final String disableMonitorKey = "print.tzx.parallel.disableMonitor";
    public static final String usbPuidAdapterKey = "print.usb.puid.adapter";

    private static final int defaultWaitingTime = 1000;
    public static final int invalidValue = -1;
    private static final String closeValue = "close";
    private static final Logger logger = LoggerFactory.getLogger("HornUtil");
    private static final Pattern portPattern = Pattern.compile(".*((COM|LPT)\\d+)");
    /**
     * Must stay declared above the cached fields and the static block, because static initializers
     * run in text order; moved lower, null would be passed to registerListener.
     */
    private static final MyConfigListener configListener = new MyConfigListener();

    private static class MyConfigListener implements OnConfigChangeListener {
        @Override
        public void onConfigChanged(String key, String value) {
            // Dispatches on the key. Keys other than these four are ignored here; the remaining
            // settings in this class are read fresh on each call instead.
            if (waitingTimeKey.equals(key)) {
                waitingTime = parseWaitingTime(value);
                logger.info("The waiting Time of prevent throw is " + waitingTime);
            } else if (solingerKey.equals(key)) {
                setSolinger(parseSolinger(value));
                logger.info("The Solinger is " + solinger);
            } else if (reportDriverStatusKey.equals(key)) {
                reportDriverStatus = normalizeDriverStatus(value);
                logger.info("The ReportDriverStatus is " + getReportDriverStatusValue());
            } else if (enableFlowCtrlInSoftKey.equals(key)) {
                // A null or empty value resets the setting to null, meaning unset; otherwise
                // "true" in any casing gives true and any other text false.
                setEnableFlowCtrlInSoft(
                        StringUtil.isEmpty(value) ?
                                null :
                                value.equalsIgnoreCase(String.valueOf(true))
                );
                logger.info("The EnableFlowCtrlInSoft is " + flowCtrlInSoft);
            }
        }
    }

    /**
     * portName must be non-null. The whole name must match and end in COM or LPT plus digits; the
     * greedy leading .* still leaves the full number in the group, so "\\.\COM12" is checked as
     * "COM12", while "COM3:" gives false.
     */
    public static boolean isPrintOnce(String portName) {
        //如果port格式不是这种，直接不处理
        Matcher matcher = portPattern.matcher(portName);
        if (matcher.matches()) {
            return isInConfigList(printOnceListKey, matcher.group(1));
        }
        return false;
    }

    /**
     * Reads the config on each call, so list edits apply at once. A missing or empty value gives
     * false; otherwise entries are split on commas and trimmed, so "COM1, LPT2" contains "LPT2".
     */
    private static boolean isInConfigList(String key, String name) {
        String config = ConfigCenter.getConfig(key);
        if (StringUtil.isEmpty(config)) {
            return false;
        }
        for (String each : config.split(",")) {
            if (StringUtil.equalsNullSafe(name, each.trim())) {
                return true;
            }
        }
        return false;
    }

    private static volatile Boolean usbPuidAdapter = null;

    /**
     * Computed on first call and then kept for the life of the class; no listener refreshes it.
     * Only "true" in any casing yields true, and a failed config read yields false.
     */
    public static boolean isUsbPuidAdapter() {
        if (usbPuidAdapter != null) {
            return usbPuidAdapter;
        }
        try {
            usbPuidAdapter = Boolean.parseBoolean(ConfigCenter.getConfig(usbPuidAdapterKey));
        } catch (Exception e) {
            usbPuidAdapter = false;
        }
        return usbPuidAdapter;
    }

    /**
     * @param: portName COM1,COM2,LPT1,LPT2
     * @return: true:port是需要保持的句柄，false:其它默认
     */
    public static boolean isKeepPrint(String portName) {
        //如果port格式不是这种，直接不处理
        Matcher matcher = portPattern.matcher(portName);
        if (matcher.matches()) {
            return isInConfigList(keepPrintListKey, matcher.group(1));
        }
        return false;
    }

    /**
     * The string returned by registerListener, with 1000 passed as the default, is parsed for the
     * starting value; the listener overwrites it later.
     */
    private static volatile int waitingTime = parseWaitingTime(ConfigCenter.registerListener(waitingTimeKey, String.valueOf(defaultWaitingTime), configListener));

    /**
     * Accepts only 0 to 1000 inclusive: "250" gives 250, while "1500" or "abc" fall back to 1000.
     */
    private static int parseWaitingTime(String value) {
        try {
            int v = Integer.parseInt(value);
            return (v >= 0 && v <= 1000) ? v : defaultWaitingTime;
        } catch (Exception e) {
            return defaultWaitingTime;
        }
    }

    private static volatile int solinger = parseSolinger(ConfigCenter.registerListener(solingerKey, String.valueOf(invalidValue), configListener));

    /**
     * Any integer is kept; null or non-numeric text gives -1.
     */
    private static int parseSolinger(String value) {
        return parseIntOrDefault(value, invalidValue);
    }

    private static int parseIntOrDefault(String value, int dv) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return dv;
        }
    }

    private static volatile String reportDriverStatus = normalizeDriverStatus(ConfigCenter.registerListener(reportDriverStatusKey, closeValue, configListener));

    /**
     * Only exact "close" or "open" are kept; null, "OPEN" or any other text becomes "close".
     */
    private static String normalizeDriverStatus(String value) {
        if (!(StringUtil.equalsNullSafe(closeValue, value) || StringUtil.equalsNullSafe("open", value))) {
            return closeValue;
        }
        return value;
    }

    private static volatile Boolean flowCtrlInSoft = null;

    static {
        // An empty result means unset (null); otherwise exactly "true" gives true and any other
        // text false.
        String flowCtrlInSoftValue = ConfigCenter.registerListener(enableFlowCtrlInSoftKey, "", configListener);
        flowCtrlInSoft = StringUtil.isEmpty(flowCtrlInSoftValue) ? null : flowCtrlInSoftValue.equals(String.valueOf(true));
    }

    /**
     * Called from the listener; each setter returns the value it stored.
     */
    static int setSolinger(int so) {
        solinger = so;
        return so;
    }

    static String getReportDriverStatusValue() {
        return reportDriverStatus;
    }

    static Boolean setEnableFlowCtrlInSoft(Boolean va) {
        flowCtrlInSoft = va;
        return va;
    }

    public static boolean isParallelMonitorDisabled() {
        return Boolean.parseBoolean(ConfigCenter.getConfig(disableMonitorKey));
    }

    public static boolean isBarcodeEnabled() {
        return Boolean.parseBoolean(ConfigCenter.getConfig(barcodeEnableKey));
    }

    /**
     * Null means the setting is unset, which callers must treat apart from false.
     */
    @Nullable
    public static Boolean getEnableFlowCtrlInSoft() {
        return flowCtrlInSoft;
    }

    public static boolean isQrEnabled() {
        return Boolean.parseBoolean(ConfigCenter.getConfig(qrEnableKey));
    }

    public static boolean isTzxDriverEnabled() {
        return Boolean.parseBoolean(ConfigCenter.getConfig(tzxDriverKey));
    }

    public static boolean isReadAbortEnabled() {
        return Boolean.parseBoolean(ConfigCenter.getConfig(enableReadAbortKey));
    }

    /**
     * Read fresh on each call; -1 when the value is unset or not an integer.
     */
    public static int getPrintInterval() {
        return parseIntOrDefault(ConfigCenter.getConfig(printIntervalKey), invalidValue);
    }

    /**
     * Unset or empty means keep alive; otherwise only "1" does, so "0" or "true" give false.
     */
    public static boolean isLptKeepAlive() {
        final String config = ConfigCenter.getConfig(lptKeepAliveKey);
        return StringUtil.isEmpty(config) || "1".equals(config);
    }

    public static String getReportDriverStatus() {
        return reportDriverStatus;
    }

    public static int getSolinger() {
        return solinger;
    }

    /**
     * Same -1 fallback as the print interval.
     */
    public static int getPrintTimePreLine() {
        return parseIntOrDefault(ConfigCenter.getConfig(printTimePreLineKey), invalidValue);
    }

    public static int getWaitingTime() {
        return waitingTime;
    }
}
