package com.meituan.android.common.locate.platform.logs;

import com.dianping.networklog.Logan;

/**
 * The locating SDK's lines written to the Logan log.
 */
public class LocateLogUtil {

    public static void log2Logan(String msg, int type) {
        Logan.w(msg, type);
    }

    /** A line of the SDK's own type, 3. */
    public static void log2Logan(String msg) {
        log2Logan(msg, 3);
    }
}
