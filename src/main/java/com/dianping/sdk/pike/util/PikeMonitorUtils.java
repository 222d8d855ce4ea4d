package com.dianping.sdk.pike.util;

import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.metrics.PikeMetricsInfo;
import com.dianping.sdk.pike.metrics.PikeMetricsType;

/**
 * The SDK's metrics: a record of one message's direction, business and size, and its report.
 */
public class PikeMonitorUtils {

    private static final String TAG = "PikeMonitorUtils";

    /**
     * Reports the record; no metrics delegate is registered in this app, so it goes to the log.
     */
    public static void b(PikeMetricsInfo info) {
        if (info != null) {
            PikeLogger.d(TAG, "metrics " + info.getType() + " " + info.getName() + " " + info.getCount());
        }
    }

    /**
     * The record of a message of the business name, of count bytes, going the given direction.
     */
    public static PikeMetricsInfo c(PikeMetricsType type, String name, int count) {
        PikeMetricsInfo info = new PikeMetricsInfo();
        info.setType(type);
        info.setName(name);
        info.setCount(count);
        return info;
    }

    /**
     * Reports one step of a command (code: the step or the error, e.g. 1 received, 2 parsed, -1
     * unparsable, -101 duplicate) with its business, topic and offset; only while the monitor
     * switch is on, and, as no monitor service is registered in this app, to the log.
     */
    public static void reportMonitor(int code, int command, String bizId, String topic, String offset, int retry,
                                     String message, boolean isNew, boolean isConnected, boolean background,
                                     boolean isPush, boolean monitorSwitch, long requestTime, long responseTime) {
        if (monitorSwitch) {
            PikeLogger.d(TAG, "monitor " + command + " code " + code + " biz " + bizId + " topic " + topic
                    + " offset " + offset + (message == null ? "" : " " + message)
                    + (background ? " (background)" : ""));
        }
    }

    /**
     * Reports an event (e.g. pike_err) with its code and details; no monitor service is registered
     * in this app, so it goes to the log.
     */
    public static void report(String name, int code, int requestSize, int responseSize, int cost,
                              String ip, String message, String extra) {
        PikeLogger.d(TAG, "report " + name + " code " + code + " " + message);
    }

    /**
     * Reports a sync ack's step, as reportMonitor does.
     */
    public static void reportSyncAck(int code, int command, String bizId, String topic, String offset, int retry,
                                     String message, boolean isNew, boolean isConnected, boolean background,
                                     boolean isPush, boolean monitorSwitch, long requestTime, long responseTime) {
        reportMonitor(code, command, bizId, topic, offset, retry, message, isNew, isConnected, background,
                isPush, monitorSwitch, requestTime, responseTime);
    }
}
