/*
 * OkHttp interceptor that passes requests carrying X-SAKURLCandyPolicy: 1 through CandyUtils,
 * which may return a rewritten URI and fill in extra headers. Requests without that flag, or for
 * which CandyUtils returns no URI, go on with the original URL. The body is copied into memory so
 * CandyUtils can see it, and POST requests are rebuilt around the copied bytes.
 */
package com.sankuai.saas.foundation.network.interceptor;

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
    /**
     * The application context is captured at construction and passed to every CandyUtils call.
     */
    private final Context mContext = SaContext.getContext();

    /**
     * When a header name repeats, the later value overwrites the earlier one in the map.
     */
    private void initOriginalHeaders(final Map<String, String> headers,
                                     final Request request) {
        for (int i = 0; i < request.headers().size(); i++) {
            headers.put(request.headers().name(i), request.headers().value(i));
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String candyPolicy = request.header("X-SAKURLCandyPolicy");

        // Only the exact value "1" enables processing; e.g. "true" or "0" passes the request
        // through untouched.
        if (candyPolicy != null && "1".equals(candyPolicy)) {
            URI resultUri = null;
            Map<String, String> candyHeaders = new HashMap<>();
            Map<String, String> originalHeaders = new HashMap<>();
            String userAgent = request.header("User-Agent");
            RequestBody b = request.body();
            String contentType = "";
            // The body's own media type takes precedence; the Content-Type header is the fallback
            // and may itself be null.
            if (b != null) {
                MediaType mb = b.contentType();
                if (mb != null) {
                    contentType = mb.toString();
                }
            }

            if (TextUtils.isEmpty(contentType)) {
                contentType = request.header("Content-Type");
            }

            initOriginalHeaders(originalHeaders, request);

            // Methods match case-insensitively, so "POST" and "post" both take this branch.
            if ("post".equalsIgnoreCase(request.method())) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                // readByteArray drains the buffer, giving the whole body as bytes for CandyUtils.
                byte[] bodyData = buffer.readByteArray();
                resultUri = CandyUtils.candyProcessorPost(mContext, request.uri(), bodyData, userAgent, contentType,
                        candyHeaders, originalHeaders);
                // The request is rebuilt with a new body over the same bytes, keeping the original
                // media type.
                request = request.newBuilder().post(RequestBody.create(request.body().contentType(),
                        bodyData)).build();
            } else if ("get".equalsIgnoreCase(request.method())) {
                // For GET, CandyUtils receives neither a body nor the original header map.
                resultUri = CandyUtils.candyProcessorGet(mContext, request.uri(), userAgent, contentType, candyHeaders);
            } else {
                byte[] bodyData = null;
                RequestBody body = request.body();
                // For other methods the body is read only when its declared length is positive; an
                // unknown length (-1) or an empty body sends null.
                if (body != null && body.contentLength() > 0) {
                    Buffer buffer = new Buffer();
                    request.body().writeTo(buffer);
                    bodyData = buffer.readByteArray();
                }
                resultUri = CandyUtils.candyProcessorOther(mContext, request.uri(), bodyData, userAgent, contentType,
                        candyHeaders, request.method(), originalHeaders);
            }

            // A null URI means no rewrite; the request, rebuilt for POST, proceeds as is.
            if (resultUri == null) {
                return chain.proceed(request);
            } else {
                // The URI is round-tripped through its ASCII form, so non-ASCII characters are
                // percent-encoded before conversion to a URL.
                Request.Builder newRequestBuilder = request.newBuilder()
                        .url(URI.create(resultUri.toASCIIString()).toURL());

                for (Map.Entry<String, String> h : candyHeaders.entrySet()) {
                    // header() replaces any existing value of the same name instead of adding a
                    // second one.
                    newRequestBuilder.header(h.getKey(), h.getValue());
                }

                return chain.proceed(newRequestBuilder.build());
            }
        } else {
            return chain.proceed(request);
        }
    }
}
