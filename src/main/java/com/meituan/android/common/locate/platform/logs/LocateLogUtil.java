package com.meituan.android.common.locate.platform.logs;

import com.dianping.networklog.Logan;

/**
 * The locating SDK's lines written to the Logan log.
 */
public class LocateLogUtil {

    public static void log2Logan(String msg, int type) {
        Logan.w(msg, type);
    }
}
