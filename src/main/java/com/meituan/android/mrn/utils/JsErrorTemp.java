/*
 * Keeps shared, volatile JS-error settings and writes messages about them to the FLog info log,
 * under tags that carry an identifier fixed once per class load.
 */
package com.meituan.android.mrn.utils;

import com.facebook.common.logging.FLog;

public class JsErrorTemp {
    public static volatile boolean errorEnabled;
    public static volatile String mapiUrl = "";
    public static volatile String cfInfo = "";
    /**
     * Identity hash of a throwaway object, computed once when the class loads and prefixed to
     * every log tag, as in "12345:JSERROR:tag".
     */
    public static final int instanceId = new Object().hashCode();

    public static void logJsError(String tag, String param) {
        StringBuilder builder = new StringBuilder();
        // Each message starts with the current flag, so logJsError("t", "x") with errorEnabled
        // false logs "set=false;x".
        builder.append("set=").append(errorEnabled).append(";");
        builder.append(param);
        String msg = builder.toString();
        FLog.i(instanceId + ":JSERROR:" + tag, msg);
    }

    public static String describeState() {
        StringBuilder builder = new StringBuilder();
        builder.append("set:").append(JsErrorTemp.errorEnabled).append("|");
        builder.append("mapi=").append(JsErrorTemp.mapiUrl).append("|");
        builder.append("cf=").append(JsErrorTemp.cfInfo);
        return builder.toString();
    }
}
