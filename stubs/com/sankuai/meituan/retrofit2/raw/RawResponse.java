// Stand-in for the network library's raw response: status, headers and body as received.
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface RawResponse {

    String url();

    int code();

    String reason();

    List<Header> headers();

    ResponseBody body();

    final class Builder {
        private String url;
        private int code = -1;
        private String reason;
        private List<Header> headers = Collections.emptyList();
        private ResponseBody body;

        public Builder() {
        }

        /**
         * Starts from every part of the given response.
         */
        public Builder(RawResponse response) {
            this.url = response.url();
            this.code = response.code();
            this.reason = response.reason();
            this.headers = response.headers();
            this.body = response.body();
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder headers(List<Header> headers) {
            this.headers = headers == null ? Collections.<Header>emptyList() : new ArrayList<>(headers);
            return this;
        }

        /**
         * Drops every header of that name (case-insensitive).
         */
        public Builder removeHeader(String name) {
            List<Header> kept = new ArrayList<>();
            for (Header header : headers) {
                if (!header.getName().equalsIgnoreCase(name)) {
                    kept.add(header);
                }
            }
            this.headers = kept;
            return this;
        }

        public Builder addHeader(String name, String value) {
            List<Header> added = new ArrayList<>(headers);
            added.add(new Header(name, value));
            this.headers = added;
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public RawResponse build() {
            final String url = this.url;
            final int code = this.code;
            final String reason = this.reason;
            final List<Header> headers = this.headers;
            final ResponseBody body = this.body;
            return new RawResponse() {
                public String url() {
                    return url;
                }

                public int code() {
                    return code;
                }

                public String reason() {
                    return reason;
                }

                public List<Header> headers() {
                    return headers;
                }

                public ResponseBody body() {
                    return body;
                }
            };
        }
    }
}
