/*
 * Asks the server for gzip and, when a successful response comes back gzip-encoded, swaps its body
 * for the decompressed bytes. intercept adds Accept-Encoding and proceeds. It then checks the
 * success flag and, case-insensitively, the Content-Encoding header, and only passes matching
 * responses to decompressResponse.
 */
package com.meituan.banma.matrix.wifi.net.interceptor.nvnetwork;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;
import okio.GzipSource;
import okio.Okio;

public class NvGzipInterceptor implements Interceptor {

    private Response decompressResponse(Response originResponse) {
        byte[] data = originResponse.result();
        GzipSource gzipSource = new GzipSource(Okio.source(new ByteArrayInputStream(data)));
        Buffer buffer = new Buffer();
        try {
            // If the data is not valid or complete gzip, the IOException returns the original,
            // still-compressed response.
            buffer.writeAll(gzipSource);
        } catch (IOException e) {
            return originResponse;
        }
        byte[] decompressData = buffer.readByteArray();

        Map<String, String> headers = originResponse.headers();
        Map<String, String> newHeaders = new HashMap(headers);
        // Both headers describe the compressed payload, so they are removed from a copy of the
        // header map before the new response is built.
        newHeaders.remove("Content-Encoding");
        newHeaders.remove("Content-Length");

        Response.Builder builder = originResponse.newBuilder().headers((HashMap<String, String>) newHeaders).result(decompressData);
        Response newResponse = builder.build();
        // tunnel is copied by hand onto the rebuilt response.
        newResponse.tunnel = originResponse.tunnel;

        return newResponse;
    }

    @Override
    public Response intercept(Chain chain) {
        Request request = chain.request();
        request.addHeaders("Accept-Encoding", "gzip");
        Response response = chain.proceed(request);

        boolean needGzipUncompress = response.isSuccess() && "gzip"
                .equalsIgnoreCase((String) response.headers().get("Content-Encoding"));
        if (needGzipUncompress) {
            response = decompressResponse(response);
        }

        return response;
    }

}
