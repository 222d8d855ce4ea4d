/*
 * Holds one request's parameters for the babel cache. Only the url and the cache type have
 * getters: the url serves as the row key and the type picks the validity rule.
 */
package com.dianping.babel;

import com.dianping.babel.cache.CacheType;

import java.io.InputStream;
import java.util.Map;

/**
 * A request as the babel cache keys it: url, method, headers, timeout, body and cache type.
 */
public class Request {

    private final String url;
    private final String method;
    private final Map<String, String> headers;
    private final long timeout;
    private final InputStream body;
    private final CacheType cacheType;

    /**
     * Keeps the references as given; the body stream is stored but never read here.
     */
    public Request(String url, String method, Map<String, String> headers, long timeout, InputStream body, CacheType cacheType) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.timeout = timeout;
        this.body = body;
        this.cacheType = cacheType;
    }

    public String getUrl() {
        return url;
    }

    public CacheType getCacheType() {
        return cacheType;
    }
}
