/*
 * Logging helpers that prefix tags with "QUIC/". info and debug write only while enabled is true,
 * which is false by default. error ignores that flag: it writes to Logger.b when Logger.e()
 * returns true and always sends the message with the Java thread id to Logan as type 44.
 */
package com.sankuai.meituan.mquic;

import com.dianping.networklog.Logan;
import com.dianping.nvtunnelkit.logger.Logger;

class QuicLogger {
    private static final int LOGAN_LOG_TYPE = 44;

    /**
     * Also checked by MQuicSocketImplCid to skip building debug strings.
     */
    static boolean enabled = false;

    public static void info(String msg) {
        if (!enabled) {
            return;
        }

        // info adds the native thread id instead of the Java one.
        Logger.i("QUIC-NET", withNativeTid(msg));
    }

    public static void debug(String tag, String msg) {
        if (!enabled) {
            return;
        }

        Logger.b(getTagWithPrefix(tag), msg);
    }

    private static String withThreadId(String msg) {
        return new StringBuilder().append("[")
                .append("tid: ").append(Thread.currentThread().getId()).append("]")
                .append(" --> ")
                .append(msg)
                .toString();
    }

    private static String withNativeTid(String msg) {
        return new StringBuilder().append("[")
                .append("nTid: ").append(android.os.Process.myTid()).append("]")
                .append(": ")
                .append(msg)
                .toString();
    }

    /**
     * Any exception while logging is swallowed.
     */
    public static void error(String tag, String msg) {
        try {
            String fullTag = getTagWithPrefix(tag);
            if (Logger.e()) {
                Logger.b(fullTag, msg);
            }

            Logan.w(String.format("%s %s", fullTag, withThreadId(msg)), LOGAN_LOG_TYPE);
        } catch (Exception e) {
            // do nothing
        }
    }

    private static String getTagWithPrefix(String originTag) {
        return "QUIC/" + originTag;
    }
}
