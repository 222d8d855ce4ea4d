/*
 * Static logging facade that forwards to one ILogger set through DeviceManager.setLogger; until
 * then every call is dropped.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.util.Nulls;

public class MLog {

    /**
     * Volatile so the logging calls see the logger set in initLogger without locking.
     */
    private static volatile ILogger logger;


    public static void debug(String tag, String msg) {
        if (logger != null) {
            logger.log(ILogger.LEVEL.DEBUG, tag, msg, null);
        }
    }


    public static void info(String tag, String msg) {
        if (logger != null) {
            logger.log(ILogger.LEVEL.INFO, tag, msg, null);
        }
    }


    public static void warn(String tag, String msg) {
        if (logger != null) {
            logger.log(ILogger.LEVEL.WARN, tag, msg, null);
        }
    }


    public static void error(String tag, String msg, Throwable t) {
        if (logger != null) {
            logger.log(ILogger.LEVEL.ERROR, tag, msg, t);
        }
    }

    static synchronized void initLogger(ILogger initLogger) {
        Nulls.requireNonNull(initLogger, "Logger is null.");
        // The first logger wins: later calls keep it and only announce the existing one through
        // the logger they were given.
        if (logger == null) {
            logger = initLogger;
            initLogger.log(ILogger.LEVEL.INFO, "MLog", "Logger init success.", null);
        } else {
            initLogger.log(ILogger.LEVEL.INFO, "MLog", "Logger has been initialized by " + logger, null);
        }
    }
}
