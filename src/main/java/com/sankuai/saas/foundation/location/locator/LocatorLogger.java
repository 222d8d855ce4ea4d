/*
 * Sends location log records through the platform's code log service, each under scene "location".
 * The overloads without a module argument fill in "locator", while the others take a module name.
 * logEvent sends a type 0, level 0 record carrying the location text. reportEvent sends a type 0,
 * level 2 record, and reportError a type 1, level 2 record with the throwable; both set report
 * value 1.
 */
package com.sankuai.saas.foundation.location.locator;

import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

public class LocatorLogger {

    public static final String MODULE_STRATEGY_NORMAL = "normal";
    public static final String MODULE_STRATEGY_TIMER = "timer";
    public static final String MODULE_STRATEGY_DISTANCE = "distance";
    public static final String MODULE_STRATEGY_CACHE = "cache";
    private static final String LOG_MODULE = "locator";

    /**
     * The location string is stored under the "message" key, while the message argument becomes
     * the title.
     */
    public static void logEvent(String event, String message, String loc) {
        CodeLogService logService = BundlePlatform.getService(CodeLogService.class);
        logService
                .obtainMessage()
                .setScene("location")
                .setModule(LOG_MODULE)
                .setEvent(event)
                .setTitle(message)
                .setType(0)
                .setLevel(0)
                .putValue("message", loc)
                .report();
    }

    /**
     * Shortcut that pins the module to LOG_MODULE; use the four-argument form to log under another
     * module.
     */
    public static void reportError(String event, String message, Throwable e) {
        reportError(LOG_MODULE, event, message, e);
    }

    public static void reportEvent(String event, String message) {
        reportEvent(LOG_MODULE, event, message);
    }

    public static void reportError(String module, String event, String message, Throwable throwable) {

        CodeLogService logService = BundlePlatform.getService(CodeLogService.class);

        logService
                .obtainMessage()
                .setScene("location")
                .setModule(module)
                .setEvent(event)
                .setTitle(message)
                .setType(1)
                .setLevel(2)
                .setThrowable(throwable)
                .setReportValue(1)
                .report();
    }

    public static void reportEvent(String module, String event, String message) {

        CodeLogService logService = BundlePlatform.getService(CodeLogService.class);

        logService
                .obtainMessage()
                .setScene("location")
                .setModule(module)
                .setEvent(event)
                .setTitle(message)
                .setType(0)
                .setLevel(2)
                .setReportValue(1)
                .report();
    }
}
