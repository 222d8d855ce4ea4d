// Stand-in for the long-connection network SDK's request: url, method, headers and body stream.
package com.dianping.nvnetwork;

import java.io.InputStream;
import java.util.HashMap;

public class Request {
    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    private final InputStream input;
    private final String catCommand;
    private final boolean postFailOver;

    Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.input = builder.input;
        this.catCommand = builder.catCommand;
        this.postFailOver = builder.postFailOver;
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

        public Builder() {
        }

        Builder(Request request) {
            this.url = request.url;
            this.method = request.method;
            this.headers = request.headers == null ? new HashMap<String, String>() : new HashMap<>(request.headers);
            this.input = request.input;
            this.catCommand = request.catCommand;
            this.postFailOver = request.postFailOver;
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
