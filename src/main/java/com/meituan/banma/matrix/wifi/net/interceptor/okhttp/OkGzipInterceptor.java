/*
 * Wraps the request body so that compression happens while OkHttp writes it out, and keeps the
 * method and content type. The added Content-Encoding header is what tells the server to inflate
 * the body.
 */
package com.meituan.banma.matrix.wifi.net.interceptor.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * GZIP 压缩: compresses request bodies on the OkHttp client. Bodiless requests, and requests that
 * already name a Content-Encoding, go out unchanged.
 */
public class OkGzipInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Skipping requests that already name an encoding keeps a body from being compressed
        // twice.
        if (original.body() == null || original.header("Content-Encoding") != null) {
            return chain.proceed(original);
        }
        Request compressed = original.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(original.method(), gzip(original.body()))
                .build();
        return chain.proceed(compressed);
    }

    private static RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // The compressed size is known only after writing, so -1 marks the length as
                // unknown and OkHttp sends the body chunked.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing writes the gzip trailer; without it the body would be cut short.
                gzipSink.close();
            }
        };
    }
}
