/*
 * Formats request and response summaries into single debug lines through MatrixLog, so they follow
 * its routing and the debug switch.
 */
package com.meituan.banma.matrix.wifi.net;

import com.meituan.banma.matrix.wifi.log.MatrixLog;

public class NetLogcat {
    public static final String TAG = "NetLogcat";

    public static void logRequest(String traceId, String uri, String domain, String endcodeToken, String params) {
        MatrixLog.logDebug(TAG, "request@"+uri+" "+domain+" "+endcodeToken+" "+traceId+" "+ params);
    }

    public static void logResponse(int code, String traceId, String domain, String uri, String endcodeToken, String msg, long clientStartMsTime, long clientEndMsTime) {
        // Cost is end minus start. For example, 1200 and 1450 print as "cost250ms".
        MatrixLog.logDebug(TAG, "response@"+ endcodeToken +" "+ code +" "+ traceId +" "+ domain +" cost" +  (clientEndMsTime - clientStartMsTime) + "ms " +uri + " " +msg);
    }
}
