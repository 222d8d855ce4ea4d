/*
 * Wraps an okhttp3.HttpUrl so callers of this package see only its own type. Every accessor and
 * every Builder setter forwards straight to the wrapped OkHttp object. newBuilder starts from the
 * current URL's parts, so this immutable URL stays as it is.
 */
package com.sankuai.meituan.retrofit2;

import java.net.URI;

/**
 * An http or https URL, parsed and checked.
 */
public final class HttpUrl {

    private final okhttp3.HttpUrl url;

    private HttpUrl(okhttp3.HttpUrl url) {
        this.url = url;
    }

    /**
     * Null unless the text is a well-formed http or https URL.
     */
    public static HttpUrl parse(String url) {
        // A null argument is answered here, before OkHttp sees it.
        if (url == null) {
            return null;
        }
        // OkHttp returns null for text it cannot parse or whose scheme is not http or https, and
        // that null is passed on.
        okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(url);
        return parsed == null ? null : new HttpUrl(parsed);
    }

    public String scheme() {
        return url.scheme();
    }

    public String host() {
        return url.host();
    }

    public int port() {
        // When the URL names no port, OkHttp reports the scheme's default, e.g. 443 for https.
        return url.port();
    }

    public String encodedPath() {
        return url.encodedPath();
    }

    public String queryParameter(String name) {
        return url.queryParameter(name);
    }

    public URI uri() {
        return url.uri();
    }

    public Builder newBuilder() {
        return new Builder(url.newBuilder());
    }

    @Override
    public String toString() {
        return url.toString();
    }

    public static final class Builder {
        private final okhttp3.HttpUrl.Builder builder;

        Builder(okhttp3.HttpUrl.Builder builder) {
            this.builder = builder;
        }

        /**
         * A fresh builder has no scheme or host, and OkHttp's build rejects a builder that lacks
         * either.
         */
        public Builder() {
            this(new okhttp3.HttpUrl.Builder());
        }

        public Builder scheme(String scheme) {
            builder.scheme(scheme);
            return this;
        }

        public Builder encodedPath(String encodedPath) {
            builder.encodedPath(encodedPath);
            return this;
        }

        public Builder query(String query) {
            builder.query(query);
            return this;
        }

        public Builder addQueryParameter(String name, String value) {
            builder.addQueryParameter(name, value);
            return this;
        }

        public Builder setQueryParameter(String name, String value) {
            // Unlike addQueryParameter, this replaces every existing value for the name with the
            // single one given.
            builder.setQueryParameter(name, value);
            return this;
        }

        public Builder removeAllQueryParameters(String name) {
            builder.removeAllQueryParameters(name);
            return this;
        }

        public Builder host(String host) {
            builder.host(host);
            return this;
        }

        public HttpUrl build() {
            return new HttpUrl(builder.build());
        }
    }
}
