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
    public long total;
    public String businessName;
    /** The channel the request went over (e.g. a player's), for the background traffic traces. */
    public String channel;
    /** A client's extra values, e.g. "enableBgPlay" (Boolean): whether it plays in the background. */
    public Map<String, Object> extraMap;
    private String mtWebviewReferer;
    private String key;
    private MTLive mtLive;
    private business business;
    public Map<String, List<String>> requestHeaders;
    public Map<String, List<String>> responseHeaders;
    private Detail detail;
    private TrafficBgRecord trafficBgRecord;

    /**
     * One live stream's traffic: its source, quality and type, its mobile bytes in the
     * foreground and background, and when it was first and last seen. Streams are told apart by
     * their source url.
     */
    public static class MTLive {
        public String streamUrl;
        public int rate;
        public String resolution;
        public String liveType;
        public long mobileForegroundTotal;
        public long mobileBackgroundTotal;
        public long startTime;
        public long endTime;
        public long duration;

        @Override
        public boolean equals(Object o) {
            return o instanceof MTLive && java.util.Objects.equals(streamUrl, ((MTLive) o).streamUrl);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hashCode(streamUrl);
        }
    }

    /**
     * The business a record was made for: its name and category.
     */
    public static class business {
        private String bizName;
        private String categoryId;

        public String getBizName() {
            return bizName;
        }

        public void setBizName(String bizName) {
            this.bizName = bizName;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }
    }

    public TrafficRecord(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The record's key where it has no url (a client's own name for what it fetched).
     */
    public String getKey() {
        return key;
    }

    public String getMTWebviewReferer() {
        return mtWebviewReferer;
    }

    public void setMTWebviewReferer(String referer) {
        this.mtWebviewReferer = referer;
    }

    public MTLive getMtLive() {
        return mtLive;
    }

    public void setMtLive(MTLive mtLive) {
        this.mtLive = mtLive;
    }

    public business getBusiness() {
        return business;
    }

    public void setBusiness(business business) {
        this.business = business;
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
        public String category;
        public String source;
        /** What kind of record it is, e.g. "mtlive" for a live stream's, "mtWebview" for a web page's. */
        public String type;
    }

    public TrafficBgRecord getTrafficBgRecord() {
        return trafficBgRecord;
    }

    public void setTrafficBgRecord(TrafficBgRecord trafficBgRecord) {
        this.trafficBgRecord = trafficBgRecord;
    }

    /**
     * What a client counts of its own traffic for the background traffic traces: its key (e.g. a
     * stream's url), bytes each way, business, channel, whether it plays in the background and its
     * extra values. Records are told apart by key, channel, business and background play.
     */
    public static class TrafficBgRecord {
        public String trafficKey;
        public long txBytes;
        public long rxBytes;
        public String business;
        public String channel;
        public boolean enableBgPlay;
        public Map<String, Object> extra;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TrafficBgRecord)) {
                return false;
            }
            TrafficBgRecord r = (TrafficBgRecord) o;
            return enableBgPlay == r.enableBgPlay && java.util.Objects.equals(trafficKey, r.trafficKey)
                    && java.util.Objects.equals(channel, r.channel) && java.util.Objects.equals(business, r.business);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(trafficKey, channel, business, enableBgPlay);
        }
    }
}
