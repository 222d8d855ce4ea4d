/*
 * A synthetic RawResponse that stands in for a network reply when a request is throttled. It
 * reports code 10 and a fixed reason, echoes the request URL, has no headers and carries an empty
 * body.
 */
package com.sankuai.meituan.trafficcontroller;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.InputStream;
import java.util.List;

public class TooFrequentResponse implements RawResponse {
    /**
     * 10 lies outside the HTTP status range, so it cannot be mistaken for a real server status.
     */
    public static final int TOO_FREQUENT_CODE = 10;
    public static final String TOO_FREQUENT_REASON = "Requests are too frequent";

    private final String url;
    private final int code;
    private final String reason;

    public TooFrequentResponse(String url) {
        this.url = url;
        this.code = TOO_FREQUENT_CODE;
        this.reason = TOO_FREQUENT_REASON;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public String reason() {
        return reason;
    }

    @Override
    public List<Header> headers() {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public ResponseBody body() {
        // Builds a new empty body on each call: no content type, length 0 and a null source
        // stream.
        return new NoContentResponseBody();
    }

    @Override
    public String url() {
        return url;
    }

    static final class NoContentResponseBody extends ResponseBody {

        @Override
        public String contentType() {
            return null;
        }

        @Override
        public long contentLength() {
            return 0;
        }

        @Override
        public InputStream source() {
            return null;
        }
    }
}
