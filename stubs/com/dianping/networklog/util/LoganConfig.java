// Stand-in for the logging SDK's upload config: the log server's host ("host[:port]") for the
// release and beta environments, from the settings logan.upload.host and logan.upload.betaHost
// (none set: the client's built-in hosts).
package com.dianping.networklog.util;

public final class LoganConfig {
    private LoganConfig() {
    }

    public static String getReleaseHost() {
        return System.getProperty("logan.upload.host");
    }

    public static String getBetaHost() {
        return System.getProperty("logan.upload.betaHost");
    }
}
