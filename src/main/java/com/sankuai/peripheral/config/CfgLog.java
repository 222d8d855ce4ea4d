/*
 * Static logging front for the config package. The ConfigLogger is created once when the class
 * loads. If its class cannot be loaded, the logger stays null and both methods do nothing.
 */
package com.sankuai.peripheral.config;

class CfgLog {

  private static ILogger logger;

  static {
    try {
      logger = new ConfigLogger();
    } catch (NoClassDefFoundError ignore) {
      // logging stays disabled when the logger implementation is unavailable
    }
  }

  static void logError(String tag, String msg, Throwable thr) {
    if (logger != null) {
      logger.log(ILogger.LEVEL_ERROR, tag, msg, thr);
    }
  }

  static void logInfo(String tag, String msg) {
    if (logger != null) {
      logger.log(ILogger.LEVEL_INFO, tag, msg, null);
    }
  }

}
