package com.sankuai.xm.monitor.statistics;

import com.sankuai.xm.log.MLog;

/**
 * Records exceptions that the SDK catches and carries on from, by module and place.
 */
public class ExceptionStatisticsContext {

    public static void report(String module, String where, Throwable throwable) {
        MLog.error(module, throwable, "exception at %s", where);
    }
}
