/*
 * Applies the same opt-in CandyUtils processing as the OkHttp interceptor, but inside the
 * nvnetwork RxInterceptor chain. Requests carrying X-SAKURLCandyPolicy "1" have their URL parsed
 * to a URI and their body drained from the input stream where needed. They are then sent to the
 * URI the processor returns, with outerInfo entries added as headers. Unlike the OkHttp variant,
 * the content type comes only from the Content-Type header, and the request's own header map is
 * handed to the processor rather than a copy built here.
 */
package com.sankuai.saas.store.commonapp.bundle.network.interceptor;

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
    @Override
    public Observable<Response> intercept(RxChain chain) {
        try {
            Request request = chain.a();
            String candyPolicy = request.headers().get("X-SAKURLCandyPolicy");
            if (TextUtils.isEmpty(candyPolicy) || !"1".equals(candyPolicy)) {
                return chain.a(request);
            }

            Map<String, String> outerInfo = new HashMap<>();
            HashMap<String, String> headers = request.headers();
            String ua = request.headers().get("User-Agent");
            String contentType = request.headers().get("Content-Type");
            URI url = HttpUrl.parse(request.url()).uri();
            final URI uri;
            if ("post".equalsIgnoreCase(request.method())) {
                final Buffer buffer = new Buffer();
                // Reading drains the input stream, so the request is rebuilt around a
                // ByteArrayInputStream over the same bytes before it is sent on.
                buffer.readFrom(request.input());
                final byte[] body = buffer.readByteArray();
                uri = CandyUtils.candyProcessorPost(context, url, body, ua, contentType, outerInfo, headers);
                request = request.newBuilder()
                        .input(new ByteArrayInputStream(body))
                        .build();
            } else if ("get".equalsIgnoreCase(request.method())) {
                uri = CandyUtils.candyProcessorGet(context, url, ua, contentType, outerInfo);
            } else {
                byte[] body1 = null;
                String length = request.headers().get("Content-Length");
                // The body is read only when a Content-Length header is present and NumberUtils.a,
                // called with 0L as its second argument, gives a value above zero; "0" or a
                // missing header leaves body1 null and the stream untouched.
                if (!TextUtils.isEmpty(length) && NumberUtils.a(length, 0L) > 0L) {
                    final Buffer buffer = new Buffer();
                    buffer.readFrom(request.input());
                    body1 = buffer.readByteArray();
                    request = request.newBuilder()
                            .input(new ByteArrayInputStream(body1))
                            .build();
                }
                uri = CandyUtils.candyProcessorOther(context, url, body1, ua, contentType, outerInfo, request.method(), headers);
            }

            if (uri == null) {
                return chain.a(request);
            } else {
                // rewrite
                final Request.Builder builder = request.newBuilder()
                        .url(URI.create(uri.toASCIIString()).toURL().toString());
                for (Map.Entry<String, String> header : outerInfo.entrySet()) {
                    builder.addHeaders(header.getKey(), header.getValue());
                }
                return chain.a(builder.build());
            }
        } catch (IOException e) {
            // An IOException from reading the body or from toURL is not thrown on; it comes back
            // as an Observable of one Response built from -1 and the exception.
            return Observable.just(new Response.Builder().c(-1).a(e).a());
        }
    }


    private final Context context = SaContext.getContext();
}
