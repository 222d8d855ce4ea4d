/*
 * Signs OkHttp requests that opt in through an X-SAKURLCandyPolicy header of "1"; other requests
 * pass through untouched. For opted-in requests it gathers the User-Agent, content type and a copy
 * of every header, and hands them with the URI to the CandyUtils processor matching the method,
 * adding the body for POST and other non-GET methods. If the processor returns a URI, the request
 * goes there with each outerInfo entry the processor filled applied to the builder; a null URI
 * sends the request unchanged.
 */
package com.sankuai.saas.store.commonapp.bundle.network.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.candy.CandyUtils;
import com.sankuai.saas.common.util.SaContext;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

public final class GuardInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        final String candyPolicy = request.header("X-SAKURLCandyPolicy");
        // Any value other than exactly "1", including a missing header, skips processing.
        if (candyPolicy == null || !"1".equals(candyPolicy)) {
            return chain.proceed(request);
        }

        Map<String, String> outerInfo = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        String ua = request.header("User-Agent");
        String contentType = "";
        RequestBody body = request.body();
        if (body != null) {
            MediaType mediaType = body.contentType();
            if (mediaType != null) {
                contentType = mediaType.toString();
            }
        }
        // The body's media type wins; the Content-Type header is used only when there is no body
        // or no media type, and may itself be null.
        if (TextUtils.isEmpty(contentType)) {
            contentType = request.header("Content-Type");
        }

        final URI uri;
        copyHeaders(headers, request);
        if ("post".equalsIgnoreCase(request.method())) {
            final Buffer buffer = new Buffer();
            // The POST body is written out once so the same byte array goes to the signer and,
            // wrapped in a new RequestBody with the original content type, into the request sent
            // on.
            request.body().writeTo(buffer);
            final byte[] body1 = buffer.readByteArray();
            uri = CandyUtils.candyProcessorPost(context, request.uri(), body1, ua, contentType, outerInfo, headers);
            request = request.newBuilder()
                    .a(RequestBody.create(request.body().contentType(), body1))
                    .build();
        } else if ("get".equalsIgnoreCase(request.method())) {
            uri = CandyUtils.candyProcessorGet(context, request.uri(), ua, contentType, outerInfo);
        } else {
            byte[] body1 = null;
            // A body of zero or unknown (-1) length is not read, so body1 stays null for the
            // processor.
            if (request.body() != null && request.body().contentLength() > 0) {
                final Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                body1 = buffer.readByteArray();
            }
            uri = CandyUtils.candyProcessorOther(context, request.uri(), body1, ua, contentType, outerInfo, request.method(), headers);
        }

        if (uri == null) {
            return chain.proceed(request);
        } else {
            // rewrite
            final Request.Builder builder = request.newBuilder()
                    .url(URI.create(uri.toASCIIString()).toURL());
            for (Map.Entry<String, String> header : outerInfo.entrySet()) {
                builder.b(header.getKey(), header.getValue());
            }
            return chain.proceed(builder.build());
        }
    }

    private void copyHeaders(Map<String, String> headers, Request request) {
        final int size = request.headers().size();
        for (int i = 0; i < size; i++) {
            headers.put(request.headers().name(i), request.headers().value(i));
        }
    }

    /**
     * Taken from SaContext when the interceptor is created and passed to every CandyUtils call.
     */
    private final Context context = SaContext.getContext();
}
