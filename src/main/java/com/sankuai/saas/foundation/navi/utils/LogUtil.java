/*
 * Builds code-log messages for the navigator module, adding a fixed prefix to every title. Plain
 * logs use event "log" at level 1 and type 0. The report methods start from the same base, raise
 * it to level 2 and type 1, then replace the event with the caller's.
 */
package com.sankuai.saas.foundation.navi.utils;

import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.log.IMessage;

public class LogUtil {
    public static void log(String title) {
        obtainMessage().setTitle("【Navigator】 " + title).report();
    }

    private static IMessage obtainErrorMessage() {
        // Changes only the level and type, so the scene and module stay those set by
        // obtainMessage.
        return obtainMessage().setLevel(2).setType(1);
    }

    private static IMessage obtainMessage() {
        return CodeLogger.obtainMessage()
                .setScene("app")
                .setModule("navigator")
                .setEvent("log")
                .setLevel(1)
                .setType(0);
    }

    /**
     * The event set here replaces the default "log" event set in obtainMessage.
     */
    public static void report(String errorEvent, String title) {
        obtainErrorMessage()
                .setEvent(errorEvent)
                .setTitle("【Navigator】 " + title)
                .report();
    }

    public static void log(String title, String content) {
        obtainMessage().setTitle("【Navigator】 " + title).putValue("content", content).report();
    }

    /**
     * Same as the two-argument report, with the content attached under the key "content".
     */
    public static void report(String errorEvent, String title, String content) {
        obtainErrorMessage()
                .setEvent(errorEvent)
                .setTitle("【Navigator】 " + title)
                .putValue("content", content)
                .report();
    }
}
