package com.dianping.nvnetwork.util;

/**
 * The network SDK's lines in the app's network log (Logan).
 */
public final class NetWorkLog {

    private NetWorkLog() {
    }

    public static void log(String content) {
        com.dianping.networklog.NetWorkLog.writeLog(content);
    }
}
