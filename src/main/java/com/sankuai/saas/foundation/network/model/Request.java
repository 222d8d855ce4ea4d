/*
 * Describes an HTTP request built through Builder: build checks that a URL and method are present,
 * then the private constructor copies the builder's header and params maps into the request's own
 * HashMaps. Later changes to the maps passed to the builder do not reach a built request, but the
 * getters return the request's own maps, so edits made through them do change it.
 */
package com.sankuai.saas.foundation.network.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class Request {
    @NonNull private final String url;
    private final String method;
    private final Map<String, String> header = new HashMap<>();
    private final Map<String, Object> params = new HashMap<>();


    /**
     * Null builder maps leave the request with empty, never-null maps, which is what lets
     * getHeader and getParams be marked NonNull.
     */
    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        if (builder.header != null) {
            header.putAll(builder.header);
        }
        if (builder.params != null) {
            params.putAll(builder.params);
        }
    }

    @NonNull
    public Map<String, String> getHeader() {
        return header;
    }

    public String getMethod() {
        return method;
    }

    @NonNull
    public Map<String, Object> getParams() {
        return params;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public static class Builder {
        private String url;
        /**
         * Defaults to GET, so a request built without setMethod is a GET; setMethod(null) or
         * setMethod("") makes build throw.
         */
        private String method = "GET";
        private Map<String, String> header;
        private Map<String, Object> params;

        public Request build() {
            // TextUtils.isEmpty treats null and "" alike, so a builder whose setUrl was never
            // called fails here even though setUrl is marked NonNull.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
                throw new IllegalArgumentException("plz set legal path or method");
            }
            return new Request(this);
        }

        public Builder setHeader(Map<String, String> header) {
            this.header = header;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }
    }
}
