/*
 * Gzip-compresses outgoing request bodies as a link in the interceptor chain. intercept passes the
 * request on unchanged when it has no body or already carries a Content-Encoding header. Otherwise
 * it rebuilds the request with a gzip Content-Encoding header and a wrapping body, then calls
 * chain.proceed. The wrapper compresses only when the body is written, streaming the original body
 * through a GZIPOutputStream.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

class GzipRequestInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // An existing Content-Encoding is left alone, so a body the caller already encoded is not
        // compressed a second time.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .body(gzip(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                GZIPOutputStream gzipOutputStream = null;
                try {
                    gzipOutputStream = new GZIPOutputStream(out);
                    body.writeTo(gzipOutputStream);
                } finally {
                    if (gzipOutputStream != null) {
                        // Closing the GZIPOutputStream writes the gzip trailer, and it also closes
                        // the underlying out stream.
                        gzipOutputStream.close();
                    }
                }
            }

            @Override
            public long contentLength() {
                // The compressed size is unknown until the body has been written, so -1 reports
                // the length as unknown.
                return -1L;
            }

            @Override
            public String contentType() {
                return body.contentType();
            }

        };
    }
}
