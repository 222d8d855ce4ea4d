/*
 * Sends the library's log callbacks, and this package's own records, to CodeLogService, tagging
 * each with scene "location" and module "matrixWifi". There are three kinds of record. logEvent
 * uses level 0, type 0 and no report value. reportEvent uses level 2, type 0 and a report value of
 * 1.0. reportError matches reportEvent but uses type 1 and attaches the throwable. The
 * single-argument overloads pass an empty message.
 */
package com.sankuai.saas.foundation.location.matrixwifi;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.banma.matrix.wifi.log.ILog;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

public class MatrixWifiLogger implements ILog {
    private final static String SCENE = "location";
    private final static String MODULE = "matrixWifi";

    private MatrixWifiLogger() {
    }

    public static MatrixWifiLogger getInstance() {
        return MatrixWifiLoggerHolder.instance;
    }

    // region logger
    public void logEvent(@NonNull String event) {
        logEvent(event, "");
    }

    public void logEvent(@NonNull String event, String message) {
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene(SCENE)
                .setModule(MODULE)
                .setEvent(event)
                .putValue("message", message)
                .setLevel(0)
                .setType(0)
                .report();
    }

    @Override
    public void logMessage(int level, String tag, String msg) {
        // Only Log.ERROR is treated as an error; every other level, WARN included, becomes a plain
        // logEvent with the tag as the event name.
        if (level == Log.ERROR) {
            reportError(tag, null, msg);
        } else {
            logEvent(tag, msg);
        }
    }

    @Override
    public void logThrowable(String msg, @Nullable Throwable throwable) {
        // The library's message string becomes the event name of the error record.
        reportError(msg, throwable);
    }

    public void reportError(@NonNull String event, @Nullable Throwable throwable) {
        reportError(event, throwable, "");
    }

    public void reportError(@NonNull String event, @Nullable Throwable throwable, String message) {
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene(SCENE)
                .setModule(MODULE)
                .setEvent(event)
                .setReportValue(1.0F)
                .putValue("message", message)
                .setLevel(2)
                .setType(1)
                .setThrowable(throwable)
                .report();
    }

    public void reportEvent(@NonNull String event) {
        reportEvent(event, "");
    }

    public void reportEvent(@NonNull String event, String message) {
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene(SCENE)
                .setModule(MODULE)
                .setEvent(event)
                .setReportValue(1.0F)
                .putValue("message", message)
                .setLevel(2)
                .setType(0)
                .report();
    }


    // endregion

    // region Inner class
    private static class MatrixWifiLoggerHolder {
        /**
         * Holder idiom: the logger is created on the first getInstance() call.
         */
        private static final MatrixWifiLogger instance = new MatrixWifiLogger();
    }

    // endregion
}
