/*
 * Read-only IResponse built from either a library RawResponse or another IResponse. The
 * RawResponse constructor flattens the headers into a map, uses the reason phrase as message, and
 * wraps the body so that every call goes to rawResponse.body(). The IResponse constructor shares
 * the source's header map and body object instead of copying them. ResponseBuilder uses that
 * second form to swap only the body.
 */
package com.sankuai.meituan.mapfoundation.starship;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class MapFoundationResponse implements IResponse {

    int code;

    Map<String, String> headers;

    String url;

    String message;
    IResponseBody body;
    /**
     * Package-visible fields let ResponseBuilder replace body after construction.
     */
    MapFoundationResponse(IResponse response) {
        this.code = response.code();
        this.url = response.url();
        this.message = response.message();

        // Same map instance as the source, so an edit made through either response is seen by
        // both.
        this.headers = response.getHeaders();
        this.body = response.body();
    }

    public MapFoundationResponse(RawResponse rawResponse) {
        this.url = rawResponse.url();
        this.code = rawResponse.code();
        this.message = rawResponse.reason();
        // Headers are keyed by h.getName(), so a repeated key keeps only its last value.
        this.headers = new HashMap<>();
        if (rawResponse.headers() != null) {
            for (Header h : rawResponse.headers()) {
                this.headers.put(h.getName(), h.getValue());
            }
        }

        // body stays null when the raw response has none, and MapFoundationChain.buildResponse
        // checks for that null.
        if (rawResponse.body() != null) {
            this.body = new IResponseBody() {
                @Override
                public String string() {
                    return rawResponse.body().string();
                }

                @Override
                public InputStream source() {
                    return rawResponse.body().source();
                }

                @Override
                public long contentLength() {
                    return rawResponse.body().contentLength();
                }

                @Override
                public String contentType() {
                    return rawResponse.body().contentType();
                }

                @Override
                public void close() {
                    rawResponse.body().close();
                }
            };
        }


    }


    @Override
    public int code() {
        return code;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public IResponseBody body() {
        return body;
    }

    @Override
    public String message() {
        return message;
    }

    @Override
    public String url() {
        return url;
    }
}
