// Stand-in for the long-connection network SDK's response: status, headers, body bytes or the error.
package com.dianping.nvnetwork;

import java.util.HashMap;
import java.util.Map;

public class Response {
    private final int statusCode;
    private final HashMap<String, String> headers;
    private final byte[] result;
    private final Object error;
    /** The channel the response came through. */
    public int tunnel;
    /** The source the request came from, as the monitor reports it. */
    public int source;
    /** The server address the response came from. */
    public String ip;
    private final long timeInterval;
    private final String originalUrl;
    private final byte[] rawData;
    private final boolean isCache;
    private final long lastCacheTime;
    /** The code that the monitor reports the response under. */
    private final int monitorCode;
    /** Extra data of the response's monitor report. */
    private Map<String, String> catExtendMap;

    Response(Builder builder) {
        this.statusCode = builder.statusCode;
        this.headers = builder.headers;
        this.result = builder.result;
        this.error = builder.error;
        this.rawData = builder.rawData;
        this.isCache = builder.isCache;
        this.lastCacheTime = builder.lastCacheTime;
        this.monitorCode = builder.monitorCode;
        this.catExtendMap = builder.catExtendMap;
        this.timeInterval = builder.timeInterval;
        this.originalUrl = builder.originalUrl;
    }

    /** Milliseconds the request took. */
    public long getTimeInterval() {
        return timeInterval;
    }

    /** The URL first asked for, before any redirect or rewrite. */
    public String originalUrl() {
        return originalUrl;
    }

    public int monitorCode() {
        return monitorCode;
    }

    public Map<String, String> getCatExtendMap() {
        return catExtendMap;
    }

    public void setCatExtendMap(Map<String, String> catExtendMap) {
        this.catExtendMap = catExtendMap;
    }

    /** The body as it came over the wire, before an interceptor decoded it. */
    public byte[] rawData() {
        return rawData;
    }

    public boolean isCache() {
        return isCache;
    }

    public long lastCacheTime() {
        return lastCacheTime;
    }

    public int statusCode() {
        return statusCode;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public byte[] result() {
        return result;
    }

    public Object error() {
        return error;
    }

    public boolean isSuccess() {
        return statusCode / 100 == 2 && error == null;
    }

    public Builder newBuilder() {
        return new Builder().statusCode(statusCode).headers(headers).result(result).error(error).rawData(rawData)
                .isCache(isCache).lastCacheTime(lastCacheTime).monitorCode(monitorCode).catExtendMap(catExtendMap);
    }

    public static class Builder {
        private int statusCode;
        private HashMap<String, String> headers;
        private byte[] result;
        private Object error;
        private byte[] rawData;
        private boolean isCache;
        private long lastCacheTime;
        private int monitorCode;
        private Map<String, String> catExtendMap;
        private long timeInterval;
        private String originalUrl;

        public Builder timeInterval(long timeInterval) {
            this.timeInterval = timeInterval;
            return this;
        }

        public Builder originalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
            return this;
        }

        public Builder monitorCode(int monitorCode) {
            this.monitorCode = monitorCode;
            return this;
        }

        Builder catExtendMap(Map<String, String> catExtendMap) {
            this.catExtendMap = catExtendMap;
            return this;
        }

        public Builder rawData(byte[] rawData) {
            this.rawData = rawData;
            return this;
        }

        public Builder isCache(boolean isCache) {
            this.isCache = isCache;
            return this;
        }

        public Builder lastCacheTime(long lastCacheTime) {
            this.lastCacheTime = lastCacheTime;
            return this;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder result(byte[] result) {
            this.result = result;
            return this;
        }

        public Builder error(Object error) {
            this.error = error;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
