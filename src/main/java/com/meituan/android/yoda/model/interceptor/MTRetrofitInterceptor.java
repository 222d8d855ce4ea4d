/*
 * Rewrites a sankuai retrofit2 request before it goes on down the chain. intercept keeps the data
 * and request in fields, then applyHeaders, applyQueries and applyBody each swap request for a
 * rebuilt copy, and the final copy is what proceed receives. Each step does nothing when its map
 * is empty.
 */
package com.meituan.android.yoda.model.interceptor;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.FormBody;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public final class MTRetrofitInterceptor {

    private InterceptorHandler.InjectedData data;
    private Request request;

    MTRetrofitInterceptor() {

    }

    RawResponse intercept(com.sankuai.meituan.retrofit2.Interceptor.Chain chain, InterceptorHandler.InjectedData data) throws IOException {
        this.data = data;
        this.request = chain.request();
        applyHeaders();
        applyQueries();
        applyBody();
        return chain.proceed(this.request);
    }

    private void applyHeaders() {
        if (data.headers.size() > 0) {
            Request.Builder builder = request.newBuilder();
            for (Map.Entry<String, String> header : data.headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue()).build();
            }
            request = builder.build();
        }
    }

    private void applyQueries() {
        if (data.queries.size() > 0) {
            String url = request.url();
            if (url != null) {
                StringBuilder builder = new StringBuilder(url);
                // Picks the separator: "?" when the URL has none, otherwise "&" unless the URL
                // already ends with one. Each pair is then written with a trailing "&" and the
                // last character is dropped, so /p with {k=v} becomes /p?k=v and /p?a=1 becomes
                // /p?a=1&k=v.
                if (!url.contains("?")) {
                    builder.append("?");
                } else if (builder.lastIndexOf("&") != builder.length() - 1) {
                    builder.append("&");
                }

                for (Map.Entry<String, String> query : data.queries.entrySet()) {
                    builder.append(query.getKey())
                            .append('=')
                            .append(query.getValue())
                            .append("&");
                }
                builder.deleteCharAt(builder.length() - 1);
                request = request.newBuilder().url(builder.toString()).build();
            }
        }
    }

    private void applyBody() {
        // only handle those form-posted requests
        if (data.bodies.size() > 0 && isFormPost(request)) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : data.bodies.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            // Both bodies are turned into text so they can be joined, with a leading "&" only when
            // the original is non-empty. For example, a=1 plus {b=2} gives a=1&b=2, while an empty
            // body gives b=2. If either read returns null, the request keeps its original body.
            String originBody = readBody(request.body());
            String appendBody = readBody(builder.build());
            if (originBody == null || appendBody == null) return;
            String newBody = originBody + (originBody.length() > 0 ? "&" : "") + appendBody;

            request = request.newBuilder()
                    .body(RequestBodyBuilder.build(
                            newBody.getBytes(),
                            "application/x-www-form-urlencoded;charset=UTF-8"))
                    .build();
        }
    }

    private boolean isFormPost(Request request) {
        if (request == null) return false;
        // The method must match "POST" exactly, and the body's content type must contain
        // x-www-form-urlencoded. Other requests keep their body untouched.
        if (!TextUtils.equals(request.method(), "POST")) return false;

        RequestBody body = request.body();
        if (body == null) return false;
        String contentType = body.contentType();
        if (contentType == null) return false;
        if (!contentType.contains("x-www-form-urlencoded")) return false;
        return true;
    }

    /**
     * Returns null when writing the body throws IOException.
     */
    private String readBody(RequestBody body) {
        try {
            // Serializes the body by writing it into memory and decoding the bytes as UTF-8.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            body.writeTo(os);
            return os.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
