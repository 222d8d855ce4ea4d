/*
 * Compresses request bodies with GZIP and marks them with a Content-Encoding: gzip header. The
 * wrapping body streams the original through a GZIPOutputStream when the request is written, so
 * the compressed bytes are never built ahead of time.
 */
package com.meituan.banma.matrix.wifi.net.interceptor;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩
 */
public class GzipRequestInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // Requests with no body, or that already declare any Content-Encoding, pass through, so a
        // body is never encoded twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .body(gzipBody(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody gzipBody(final RequestBody inputBody) {
        return new RequestBody() {

            @Override
            public String contentType() {
                // The media type stays the original one; only the transfer encoding changes.
                return inputBody.contentType();
            }

            @Override
            public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(OutputStream output) throws IOException {
                GZIPOutputStream gos = null;
                try {
                    gos = new GZIPOutputStream(output);
                    // Closing the GZIP stream writes its trailer and also closes the output it
                    // wraps, so nothing can be written to that output after writeTo returns.
                    inputBody.writeTo(gos);
                } finally {
                    if (gos != null) {
                        gos.close();
                    }
                }
            }
        };
    }
}
