/*
 * Builds log tags under a fixed root, e.g. buildSubTag("Conn", "Read") gives
 * "TunnelKit/Conn/Read".
 */
package com.dianping.nvtunnelkit.logger;

public class LogTagUtils {
    public static final String TAG = "TunnelKit";

    public static String buildTag(String tag) {
        return TAG + "/" + tag;
    }

    public static String buildSubTag(String tag, String subTag) {
        return TAG + "/" + tag + "/" + subTag;
    }
}
