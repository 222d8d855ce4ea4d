/*
 * Receives per-request log entries from NetLogManager and forwards those from a named tunnel other
 * than Shark to the monitor. A time-to-first-byte value in the private JSON becomes a short-link
 * timing sample. A host plus response code in the base map becomes a response-code record. The two
 * forwards are independent, so one entry can feed either, both or neither.
 */
package com.dianping.nvnetwork.shark.monitor;

import com.dianping.nvnetwork.shark.monitor.util.NetMonitorLog;
import com.meituan.metrics.traffic.report.NetLogManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequestListener implements NetLogManager.NetLogListener {

    /**
     * Only this key is read from privateInfo; the host, URL, response-code and tunnel keys below
     * are read from baseInfo.
     */
    private static final String TTFB_TIME_KEY = "net_ttfb_time";

    private static final String HOST_KEY      = "host";

    private static final String URL_KEY       = "url";

    private static final String RESPONSE_CODE_KEY       = "net_response_code";

    private static final String TUNNEL_KEY = "network_tunnel";

    /**
     * Receiver of every forwarded sample; set once by the constructor.
     */
    private TNNetMonitor monitor;

    public NetRequestListener(TNNetMonitor netMonitor) {
        this.monitor = netMonitor;
    }

    @Override
    public void onNetLog(Map<String, Object> baseInfo, JSONObject privateInfo) {
        // 未标明通道或 Shark 通道的请求，忽略
        if (baseInfo == null || !baseInfo.containsKey(TUNNEL_KEY) || "shark".equals(baseInfo.get(TUNNEL_KEY))) {
            return;
        }

        // getDouble throws JSONException when the value is not numeric; it is logged here, and the
        // response-code step below still runs.
        if (privateInfo != null && privateInfo.has(TTFB_TIME_KEY)) {
            try {
                String url = (String) baseInfo.get(URL_KEY);
                // A missing URL is passed on as an empty string rather than null.
                if (url == null) {
                    url = "";
                }
                double ttfb = privateInfo.getDouble(TTFB_TIME_KEY);
                monitor.recordShortLinkTime(url, ttfb);
            } catch (JSONException e) {
                NetMonitorLog.error(e);
            }
        }

        // Both keys must be present; the host, not the full URL, is the key under which the code
        // is recorded.
        if (baseInfo.containsKey(HOST_KEY) && baseInfo.containsKey(RESPONSE_CODE_KEY)) {
            String url = (String) baseInfo.get(HOST_KEY);
            int responseCode = (int) baseInfo.get(RESPONSE_CODE_KEY);
            monitor.recordResponseCode(url, responseCode);
        }
    }
}
