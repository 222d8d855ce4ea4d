/*
 * Holds an immutable HTTP request: URL, method, headers, optional body, cache origin, timeout,
 * color tags and several transport flags. Instances come from Builder, which keeps mutable copies
 * of these values and passes them to the full constructor in build(); newBuilder() copies an
 * existing request back into a Builder so one or more values can be changed. URL and method must
 * not be null at construction, and header lookup ignores case and returns the first match.
 */
package com.sankuai.meituan.retrofit2;

import androidx.annotation.Nullable;

import com.sankuai.meituan.retrofit2.ext.ColorTagSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * This class represents an HTTP request.
 */
public final class Request {
    final private String url;
    final private String method;
    final private List<Header> headers;
    final private RequestBody body;
    final private boolean isAutoDowngrade;
    final private boolean openGzip;
    final private boolean streaming;
    final private CacheOrigin origin;
    final private int timeout;
    final private List<String> colorTags;
    final private boolean isThirdParty;
    final private boolean mtStreaming;

    /**
     * @deprecated Use builder instead.
     */
    @Deprecated
    public Request(String url, String method, List<Header> headers, RequestBody body) {
        // Uses defaults: no auto downgrade, no gzip, a default CacheOrigin, no color tags and no
        // mtStreaming.
        this(url, method, headers, body, false, false, new CacheOrigin.Builder().build(), Collections.emptyList(), false);
    }

    /**
     * This form always sets streaming and thirdParty to false and timeout to -1.
     */
    Request(String url, String method, List<Header> headers, RequestBody body, boolean isAutoDowngrade, boolean openGzip, CacheOrigin cacheOrigin, List<String> colorTags, boolean mtStreaming) {
        Objects.requireNonNull(url, "URL must not be null.");
        Objects.requireNonNull(method, "Method must not be null.");
        this.url = url;
        this.method = method;
        if (headers == null) {
            this.headers = Collections.emptyList();
        } else {
            // Headers are copied into an unmodifiable list, so later changes to the caller's list
            // do not reach this request; a null list becomes an empty one.
            this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        }
        this.body = body;
        this.isAutoDowngrade = isAutoDowngrade;
        this.origin = cacheOrigin;
        this.openGzip = openGzip;
        this.streaming = false;
        this.timeout = -1;
        // colorTags must not be null, since copying a null list throws NullPointerException.
        this.colorTags = new ArrayList<>(colorTags);
        this.isThirdParty = false;
        this.mtStreaming = mtStreaming;
    }

    Request(String url, String method, List<Header> headers, RequestBody body, boolean isAutoDowngrade, boolean openGzip, boolean streaming, CacheOrigin cacheOrigin, int timeout, List<String> colorTags, boolean thirdParty, boolean mtStreaming) {
        Objects.requireNonNull(url, "URL must not be null.");
        Objects.requireNonNull(method, "Method must not be null.");
        this.url = url;
        this.method = method;
        if (headers == null) {
            this.headers = Collections.emptyList();
        } else {
            this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        }
        this.body = body;
        this.isAutoDowngrade = isAutoDowngrade;
        this.origin = cacheOrigin;
        this.openGzip = openGzip;
        this.streaming = streaming;
        this.timeout = timeout;
        this.colorTags = new ArrayList<>(colorTags);
        this.isThirdParty = thirdParty;
        this.mtStreaming = mtStreaming;
    }

    /**
     * Get the request body, may be null.
     */
    @Nullable
    public RequestBody body() {
        return body;
    }

    public String catCommand() {
        return header("catCmd");
    }

    public List<String> getColorTags() {
        return colorTags;
    }

    @Nullable
    public String header(String name) {
        // Returns null for a null name or no headers instead of searching.
        if (name == null || headers == null || headers.isEmpty()) {
            return null;
        }

        for (Header header : headers) {
            // Names are compared ignoring case, so "Content-Type" also matches "content-type";
            // only the first matching header's value is returned.
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Get the HTTP headers.
     */
    public List<Header> headers() {
        return headers;
    }

    boolean isAutoDowngrade() {
        return isAutoDowngrade;
    }

    public boolean isMtStreaming() {
        return mtStreaming;
    }

    boolean isOpenGzip() {
        return openGzip;
    }

    boolean isStreaming() {
        return streaming;
    }

    boolean isThirdParty() {
        return isThirdParty;
    }

    public String method() {
        return method;
    }

    /**
     * Create a new request builder base on this request.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public CacheOrigin origin() {
        return origin;
    }

    public int timeout() {
        return timeout;
    }

    /**
     * Get the request url.
     */
    public String url() {
        return url;
    }

    public static final class Builder {
        private String url;
        private String method;
        private RequestBody body;
        private boolean isAutoDowngrade;
        private boolean openGzip;
        private boolean streaming;
        private boolean thirdParty;
        private Headers.Builder headersBuilder;
        private CacheOrigin origin;
        /**
         * A timeout of -1 stays the value unless timeout(int) is called.
         */
        private int timeout = -1;
        List<String> colorTags = new ArrayList<>();
        private boolean mtStreaming;

        /**
         * A new builder starts with method "GET" and no headers; url must be set before build(),
         * or the Request constructor throws.
         */
        public Builder() {
            method = "GET";
            headersBuilder = new Headers.Builder();
        }

        public Builder addColorTag(String colorTag) {
            // Empty or null tags are dropped, and no tag is kept while ColorTagSwitch reports
            // disabled, even if it was requested.
            if (colorTag != null && !colorTag.isEmpty() && ColorTagSwitch.isEnabled()) {
                colorTags.add(colorTag);
            }
            return this;
        }

        public Builder addColorTags(List<String> colorTags) {
            if (colorTags != null && !colorTags.isEmpty()) {
                for (String tag : colorTags) {
                    addColorTag(tag);
                }
            }
            return this;
        }

        /**
         * Copies every field of the request, including streaming, timeout and thirdParty, so
         * build() on an unchanged builder gives an equal request.
         */
        Builder(Request request) {
            this.url = request.url();
            this.method = request.method();
            this.body = request.body();
            this.headersBuilder = new Headers.Builder().addAll(request.headers);
            this.isAutoDowngrade = request.isAutoDowngrade;
            this.openGzip = request.openGzip;
            this.origin = request.origin;
            this.streaming = request.streaming;
            this.timeout = request.timeout;
            this.colorTags = request.colorTags;
            this.thirdParty = request.isThirdParty;
            this.mtStreaming = request.mtStreaming;
        }

        public Builder addHeader(String name, String value) {
            headersBuilder.add(name, value);
            return this;
        }

        public Builder autoDowngrade(boolean isAutoDowngrade) {
            this.isAutoDowngrade = isAutoDowngrade;
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Request build() {
            // Uses the full constructor, so the streaming, timeout and thirdParty values set on
            // the builder are kept.
            return new Request(url, method, headersBuilder.build().getHeaders(), body, isAutoDowngrade, openGzip, streaming, origin, timeout, colorTags, thirdParty, mtStreaming);
        }

        /**
         * Goes through headersBuilder.set, while addHeader goes through add; use addHeader when a
         * name may carry more than one value.
         */
        public Builder header(String name, String value) {
            headersBuilder.set(name, value);
            return this;
        }

        public Builder headers(List<Header> headers) {
            // Replaces every header set so far with the given list instead of adding to it.
            headersBuilder = new Headers.Builder().addAll(headers);
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder openGzip(boolean openGzip) {
            this.openGzip = openGzip;
            return this;
        }

        public Builder origin(CacheOrigin origin) {
            this.origin = origin;
            return this;
        }

        public Builder removeHeader(String name) {
            headersBuilder.removeAll(name);
            return this;
        }

        public Builder streaming(boolean streaming) {
            this.streaming = streaming;
            return this;
        }

        public Builder thirdParty(boolean thirdParty) {
            this.thirdParty = thirdParty;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }
    }
}
