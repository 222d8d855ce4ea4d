/*
 * Holds one download response: status code, body length, headers, body stream, message and
 * cacheable flag, set only through its Builder and read through getters. The Builder starts with
 * an empty Header, so a response always has non-null headers even when addHeader is never called.
 */
package com.sankuai.statictunnel.download;

import com.sankuai.statictunnel.common.Header;

import java.io.InputStream;
import java.util.List;

/**
 * 下载返回响应类
 */
public class DownloadResponse {

    private int code;
    /**
     * Stays 0 when not set; DownloadManagerCore treats a negative value as unknown.
     */
    private long contentLength;
    private Header headers;
    /**
     * The body stream; whoever reads the response is responsible for closing it.
     */
    private InputStream stream;
    private String message;
    private boolean cacheable;

    /**
     * Builder fields are copied by reference, so this response shares the Header object with its
     * builder, and later addHeader calls on that builder show up here.
     */
    public DownloadResponse(Builder builder) {
        this.code = builder.code;
        this.message = builder.message;
        this.stream = builder.stream;
        this.contentLength = builder.contentLength;
        this.cacheable = builder.cacheable;
        this.headers = builder.headers;
    }

    public int getCode() {
        return code;
    }

    public long getContentLength() {
        return contentLength;
    }

    public Header getHeaders() {
        return headers;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public static final class Builder {
        private int code;
        private long contentLength;
        private Header headers;
        private InputStream stream;
        private String message;
        private boolean cacheable;

        public Builder() {
            headers = new Header();
        }

        public DownloadResponse build() {
            return new DownloadResponse(this);
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setContentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder addHeader(String name, List<String> value) {
            headers.addAll(name, value);
            return this;
        }

        public Builder setStream(InputStream stream) {
            this.stream = stream;
            return this;
        }

        public Builder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
