package com.meituan.metrics.traffic;

/**
 * One request's traffic: its url, the bytes it sent (tx) and received (rx), and how it was made.
 */
public class TrafficRecord {

    public final String url;
    public long rxBytes;
    public long txBytes;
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
