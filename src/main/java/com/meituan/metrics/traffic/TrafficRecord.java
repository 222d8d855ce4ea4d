package com.meituan.metrics.traffic;

import java.util.List;
import java.util.Map;

/**
 * One request's traffic: its url, the bytes it sent (tx) and received (rx), its request's and
 * response's headers, and how it was made.
 */
public class TrafficRecord {

    public final String url;
    public long rxBytes;
    public long txBytes;
    public Map<String, List<String>> requestHeaders;
    public Map<String, List<String>> responseHeaders;
    private Detail detail;

    public TrafficRecord(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    /**
     * The client that made the request, the network it went over and whether the app was in the
     * foreground.
     */
    public static class Detail {
        public String clientType;
        public String networkType;
        public String appState;
    }
}
