/*
 * Passes each log string to Logan.w under one fixed log type.
 */
package com.soldedor.ad.feedback;

import com.dianping.networklog.Logan;

public class MidasLoganLog {
    private static final int LOG_TYPE = 27;

    public static void writeLog(String log) {
        Logan.w(log, LOG_TYPE);
    }
}
