// Stand-in for the long-connection network SDK's request: url, method, headers and body stream (and whether it takes QUIC only).
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.cache.CacheType;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class Request {
    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    private final InputStream input;
    private final String catCommand;
    private final boolean postFailOver;
    private final String reqId;
    private final Object tag;
    private final CacheType defaultCacheType;
    private final int timeout;
    private final int samplingRate;
    private final boolean failOver;
    private final HostnameVerifier hostnameVerifier;
    private final SSLSocketFactory sslSocketFactory;
    private final String cacheKey;
    private final int disabledInterceptors;
    private final boolean onlyQuic;
    private Map<String, String> catExtendMap;

    Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.input = builder.input;
        this.catCommand = builder.catCommand;
        this.postFailOver = builder.postFailOver;
        this.reqId = builder.reqId != null ? builder.reqId : UUID.randomUUID().toString();
        this.tag = builder.tag;
        this.defaultCacheType = builder.defaultCacheType;
        this.timeout = builder.timeout;
        this.samplingRate = builder.samplingRate;
        this.failOver = builder.failOver;
        this.hostnameVerifier = builder.hostnameVerifier;
        this.sslSocketFactory = builder.sslSocketFactory;
        this.cacheKey = builder.cacheKey;
        this.disabledInterceptors = builder.disabledInterceptors;
        this.onlyQuic = builder.onlyQuic;
    }

    /** The request's id, kept by newBuilder(): progress events and logs name the request by it. */
    public int samplingRate() {
        return samplingRate;
    }

    /** Extra data of the request's monitor report. */
    public Map<String, String> getCatExtendMap() {
        return catExtendMap;
    }

    public void setCatExtendMap(Map<String, String> catExtendMap) {
        this.catExtendMap = catExtendMap;
    }

    public boolean isOnlyQuic() {
        return onlyQuic;
    }

    public String reqId() {
        return reqId;
    }

    /** What the caller attached to the request (the mapi layer: its own request). */
    public Object tag() {
        return tag;
    }

    public CacheType defaultCacheType() {
        return defaultCacheType;
    }

    /** Timeout in ms, 0 for the engine's default. */
    public int timeout() {
        return timeout;
    }

    public HostnameVerifier hostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    /** Adds a header to this request. */
    public void addHeaders(String name, String value) {
        headers.put(name, value);
    }

    /** The name the request is reported under in the monitoring data, or null. */
    public String catCommand() {
        return catCommand;
    }

    /** Whether a failed POST may be retried on another channel. */
    public boolean isPostFailOver() {
        return postFailOver;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public String header(String name) {
        return headers == null ? null : headers.get(name);
    }

    public InputStream input() {
        return input;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private HashMap<String, String> headers = new HashMap<>();
        private InputStream input;
        private String catCommand;
        private boolean postFailOver;
        private String reqId;
        private Object tag;
        private CacheType defaultCacheType = CacheType.DISABLED;
        private int timeout;
        private int samplingRate = 100;
        private boolean failOver = true;
        private HostnameVerifier hostnameVerifier;
        private SSLSocketFactory sslSocketFactory;
        private String cacheKey;
        private int disabledInterceptors;
        private boolean onlyQuic;

        public Builder() {
        }

        Builder(Request request) {
            this.url = request.url;
            this.method = request.method;
            this.headers = request.headers == null ? new HashMap<String, String>() : new HashMap<>(request.headers);
            this.input = request.input;
            this.catCommand = request.catCommand;
            this.postFailOver = request.postFailOver;
            this.reqId = request.reqId;
            this.tag = request.tag;
            this.defaultCacheType = request.defaultCacheType;
            this.timeout = request.timeout;
            this.samplingRate = request.samplingRate;
            this.failOver = request.failOver;
            this.hostnameVerifier = request.hostnameVerifier;
            this.sslSocketFactory = request.sslSocketFactory;
            this.cacheKey = request.cacheKey;
            this.disabledInterceptors = request.disabledInterceptors;
            this.onlyQuic = request.onlyQuic;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder defaultCacheType(CacheType type) {
            this.defaultCacheType = type;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder samplingRate(int samplingRate) {
            this.samplingRate = samplingRate;
            return this;
        }

        public Builder isFailOver(boolean failOver) {
            this.failOver = failOver;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier verifier) {
            this.hostnameVerifier = verifier;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory factory) {
            this.sslSocketFactory = factory;
            return this;
        }

        public Builder cacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        /** The request goes over the QUIC tunnel only. */
        public Builder onlyQuic(boolean onlyQuic) {
            this.onlyQuic = onlyQuic;
            return this;
        }

        /** Flags of the engine's own interceptors to skip for this request. */
        public Builder disableInterceptors(int flags) {
            this.disabledInterceptors = flags;
            return this;
        }

        public Builder catCommand(String catCommand) {
            this.catCommand = catCommand;
            return this;
        }

        public Builder isPostFailOver(boolean postFailOver) {
            this.postFailOver = postFailOver;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
            return this;
        }

        public Builder addHeaders(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        public Request build() {
            return new Request(this);
        }

        /**
         * A GET request with what was set so far.
         */
        public Request get() {
            this.method = "GET";
            return build();
        }
    }
}
