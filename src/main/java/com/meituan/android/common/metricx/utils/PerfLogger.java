/*
 * Routes messages through static methods to one PLogger built from the callback given to init.
 * init stores the callback's enable() answer and builds the logger and sets initialized only when
 * that answer is true. Every log method checks both flags and forwards its argument to a fixed
 * PLogger method, so calls made before init, or after an init that reported disabled, are dropped.
 */
package com.meituan.android.common.metricx.utils;

public class PerfLogger {
    private static boolean enabled = false;
    private static boolean initialized = false;
    private static PLogger logger;

    public interface IPerfLoggerCallback extends PLogger.IPrinter {
        boolean enable();
    }

    /**
     * A null callback changes nothing. A later call whose enable() is false clears enabled but
     * keeps the earlier logger and initialized, and the cleared flag alone silences every method.
     */
    public static void init(IPerfLoggerCallback perfLoggerCallback) {
        if (perfLoggerCallback == null) {
            return;
        }
        enabled = perfLoggerCallback.enable();
        if (!enabled) return;
        logger = new PLogger(perfLoggerCallback);
        initialized = true;
    }

    public static void logVerbose(String message) {
        if (initialized && enabled) {
            logger.logApp(message);
        }
    }

    public static void logDebug(String message) {
        if (initialized && enabled) {
            logger.logBatteryLevel(message);
        }
    }

    public static void logInfo(String message) {
        if (initialized && enabled) {
            logger.logBatteryState(message);
        }
    }

    public static void logWarn(String message) {
        if (initialized && enabled) {
            logger.logCpu(message);
        }
    }

    public static void setSwitch(boolean isEnabled) {
        if (initialized && enabled) {
            logger.logLowPowerMode(isEnabled);
        }
    }

    public static void logError(String message) {
        if (initialized && enabled) {
            logger.logMemory(message);
        }
    }

    public static void logFatal(String message) {
        if (initialized && enabled) {
            logger.logPage(message);
        }
    }

    public static void logMessage(String message) {
        if (initialized && enabled) {
            logger.logThermalState(message);
        }
    }

    private PerfLogger() {
    }

    public static boolean isEnabled() {
        return enabled && initialized;
    }
}
