package com.sankuai.meituan.mapfoundation.starship;

import java.io.InputStream;
import java.util.Map;

/**
 * A response as the map foundation's interceptors see it: status, headers, body, message and URL.
 */
public interface IResponse {

    int code();

    Map<String, String> getHeaders();

    IResponseBody body();

    String message();

    String url();

    interface IResponseBody {
        String string();

        InputStream source();

        long contentLength();

        String contentType();

        void close();
    }
}
