/*
 * Rx interceptor for the NV stack that applies the same X-SAKURLCandyPolicy processing as
 * GuardInterceptor. Flagged requests go through CandyUtils, which may return a new URI and fill in
 * extra headers. POST bodies, and other bodies whose Content-Length header is positive, are read
 * from the request's input stream, and the request is rebuilt on a new stream over those bytes. An
 * IOException becomes a single Response with status -1 that carries the error.
 */
package com.sankuai.saas.foundation.network.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.common.candy.CandyUtils;
import com.sankuai.common.utils.NumberUtils;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.saas.common.util.SaContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import rx.Observable;

public final class RetrofitInterceptor implements RxInterceptor {
    private final Context mContext = SaContext.getContext();

    @Override
    public Observable<Response> intercept(RxChain chain) {
        try {
            Request request = chain.request();
            // Only the exact value "1" enables processing; other values, or no header, go straight
            // to proceed.
            String candyPolicy = request.headers().get("X-SAKURLCandyPolicy");
            if (candyPolicy != null
                    && "1".equals(candyPolicy)) {
                URI resultUri;
                Map<String, String> candyHeaders = new HashMap<>();
                HashMap<String, String> originalHeaders = request.headers();
                String userAgent = request.headers().get("User-Agent");
                String contentType = request.headers().get("Content-Type");
                URI oldUri = HttpUrl.parse(request.url()).uri();

                if ("post".equalsIgnoreCase(request.method())) {
                    Buffer buf = new Buffer();
                    // Reading request.input() consumes the stream, so the request afterwards gets
                    // a new ByteArrayInputStream over the same bytes.
                    buf.readFrom(request.input());
                    byte[] bodyData = buf.readByteArray();
                    resultUri = CandyUtils.candyProcessorPost(mContext, oldUri, bodyData, userAgent, contentType,
                            candyHeaders, originalHeaders);
                    request = request.newBuilder().input(new ByteArrayInputStream(bodyData)).build();
                } else if ("get".equalsIgnoreCase(request.method())) {
                    resultUri = CandyUtils.candyProcessorGet(mContext, oldUri, userAgent, contentType, candyHeaders);
                } else {
                    byte[] bodyData = null;
                    // Other methods are judged by the Content-Length header rather than a body
                    // object; a missing length, an unparsable one (parsed as 0) or zero leaves
                    // bodyData null.
                    String ct = request.headers().get("Content-Length");
                    if (!TextUtils.isEmpty(ct)) {
                        long tmp = NumberUtils.parseLong(ct, 0);
                        if (tmp > 0) {
                            Buffer buf = new Buffer();
                            buf.readFrom(request.input());
                            bodyData = buf.readByteArray();
                            request = request.newBuilder().input(new ByteArrayInputStream(bodyData)).build();
                        }
                    }
                    resultUri = CandyUtils.candyProcessorOther(mContext, oldUri, bodyData, userAgent, contentType,
                            candyHeaders, request.method(), originalHeaders);
                }

                // A null URI means no rewrite; the request, rebuilt if its body was read, proceeds
                // with its old URL.
                if (resultUri == null) {
                    return chain.proceed(request);
                } else {
                    Request.Builder newRequestBuilder;
                    // The URI is round-tripped through URI and URL to get an ASCII,
                    // percent-encoded string. A scheme that URL rejects throws
                    // MalformedURLException, which is an IOException and so ends as the status -1
                    // response.
                    newRequestBuilder = request.newBuilder().url(URI.create(resultUri.toASCIIString()).toURL().toString());
                    for (Map.Entry<String, String> h : candyHeaders.entrySet()) {
                        newRequestBuilder.addHeaders(h.getKey(), h.getValue());
                    }

                    return chain.proceed(newRequestBuilder.build());
                }
            } else {
                return chain.proceed(request);
            }
        } catch (IOException e) {
            // The failure is emitted as a normal Response with status -1 and the exception
            // attached; exceptions other than IOException are not caught and propagate out of
            // intercept.
            return Observable.just(new Response.Builder().statusCode(-1).error(e).build());
        }
    }
}
