// Stand-in for the network library's HttpURLConnection call factory: each call runs on a plain
// HttpURLConnection.
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UrlConnectionCallFactory implements RawCall.Factory {

    private UrlConnectionCallFactory() {
    }

    public static UrlConnectionCallFactory create() {
        return new UrlConnectionCallFactory();
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            private volatile HttpURLConnection connection;

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                final HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
                connection = conn;
                conn.setRequestMethod(request.method());
                if (request.timeout() > 0) {
                    conn.setConnectTimeout(request.timeout());
                    conn.setReadTimeout(request.timeout());
                }
                for (Header header : request.headers()) {
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
                com.sankuai.meituan.retrofit2.RequestBody body = request.body();
                if (body != null) {
                    conn.setDoOutput(true);
                    if (body.contentType() != null && conn.getRequestProperty("Content-Type") == null) {
                        conn.setRequestProperty("Content-Type", body.contentType());
                    }
                    try (OutputStream out = conn.getOutputStream()) {
                        body.writeTo(out);
                    }
                }
                final int code = conn.getResponseCode();
                List<Header> headers = new ArrayList<>();
                for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                    if (entry.getKey() == null) {
                        continue;
                    }
                    for (String value : entry.getValue()) {
                        headers.add(new Header(entry.getKey(), value));
                    }
                }
                InputStream stream = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                final InputStream in = stream;
                ResponseBody responseBody = new ResponseBody() {
                    @Override
                    public String contentType() {
                        return conn.getContentType();
                    }

                    @Override
                    public long contentLength() {
                        return conn.getContentLengthLong();
                    }

                    @Override
                    public InputStream source() {
                        return in;
                    }

                    @Override
                    public void close() {
                        conn.disconnect();
                    }
                };
                return new RawResponse.Builder()
                        .url(conn.getURL().toString())
                        .code(code)
                        .reason(conn.getResponseMessage())
                        .headers(headers)
                        .body(responseBody)
                        .build();
            }

            @Override
            public void cancel() {
                HttpURLConnection conn = connection;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        };
    }
}
