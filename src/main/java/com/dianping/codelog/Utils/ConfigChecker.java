/*
 * Read-only facade over the LogConfig constants. Static getters expose the level names, switches,
 * level numbers and report address, and a holder-class singleton carries the deprecated size
 * getters. The report address is returned only for debug; otherwise the result is LogConfig.EMPTY.
 */
package com.dianping.codelog.Utils;

public class ConfigChecker {
    private ConfigChecker() {
    }

    public static String getNormalLevel() {
        return LogConfig.LEVEL_NORMAL;
    }

    public static String getErrorLevel() {
        return LogConfig.LEVEL_ERROR;
    }

    public static boolean isLoggingEnabled() {
        return LogConfig.LOGGING_ENABLED;
    }

    public static boolean isUploadEnabled() {
        return LogConfig.UPLOAD_ENABLED;
    }

    public static ConfigChecker getInstance() {
        return CheckerHolder.INSTANCE;
    }

    public static int[] getLevels() {
        return LogConfig.LEVELS;
    }

    public static String getReportUrl(boolean isDebug) {
        if (isDebug) {
            return LogConfig.REPORT_URL;
        }
        return LogConfig.EMPTY;
    }

    /**
     * Initialization-on-demand holder: the nested class loads and builds the instance on the first
     * getInstance call. Class initialization runs only once, even with concurrent callers.
     */
    private static final class CheckerHolder {
        static final ConfigChecker INSTANCE = new ConfigChecker();
    }

    @Deprecated
    public int getFileCount() {
        // Hard-coded 2, equal to LogConfig.FILE_COUNT but not read from it.
        return 2;
    }

    @Deprecated
    public long getMaxTotalSize() {
        return LogConfig.MAX_TOTAL_SIZE;
    }

    @Deprecated
    public long getFileSize() {
        // Splits the total evenly over the file count: 409600 / 2 = 204800.
        return getMaxTotalSize() / getFileCount();
    }
}
