/*
 * Rewrites an OkHttp 2 request using OkHttp's own builders. intercept stores the data and request,
 * then applies headers, queries and body fields in turn, each producing a new immutable Request,
 * and passes the last one to proceed.
 */
package com.meituan.android.yoda.model.interceptor;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import okio.Buffer;

public final class OkHttpInterceptor {

    private InterceptorHandler.InjectedData data;
    private Request request;

    OkHttpInterceptor() {

    }

    Response intercept(com.squareup.okhttp.Interceptor.Chain chain, InterceptorHandler.InjectedData data) throws IOException {
        this.data = data;
        this.request = chain.request();
        applyHeaders();
        applyQueries();
        applyBody();
        return chain.proceed(request);
    }

    private void applyHeaders() {
        if (data.headers.size() > 0) {
            Request.Builder builder = request.newBuilder();
            for (Map.Entry<String, String> header : data.headers.entrySet()) {
                // header() sets the value and drops any existing header of the same name, so the
                // injected value wins over one already on the request.
                builder.header(header.getKey(), header.getValue());
            }

            request = builder.build();
        }
    }

    private void applyQueries() {
        if (data.queries.size() > 0) {
            // HttpUrl.Builder.addQueryParameter encodes each pair and appends it, handling the "?"
            // and "&" separators itself.
            HttpUrl.Builder builder = request.httpUrl().newBuilder();
            for (Map.Entry<String, String> query : data.queries.entrySet()) {
                builder.addQueryParameter(query.getKey(), query.getValue());
            }
            request = request.newBuilder().url(builder.build()).build();
        }
    }

    private void applyBody() {
        // only handle those form-posted requests
        if (data.bodies.size() > 0 && isFormPost(request)) {
            // FormEncodingBuilder encodes the extra fields. Both bodies are read back as UTF-8
            // text and joined with "&" only if the original is non-empty, so a=1 plus {b=2} gives
            // a=1&b=2. A failed read leaves the request as it was; otherwise post() installs the
            // joined text with a fixed form-urlencoded UTF-8 type.
            FormEncodingBuilder builder = new FormEncodingBuilder();
            for (Map.Entry<String, String> entry : data.bodies.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            String originBody = readBody(request.body());
            String appendBody = readBody(builder.build());
            if (originBody == null || appendBody == null) return;
            String newBody = originBody + (originBody.length() > 0 ? "&" : "") + appendBody;
            request = request.newBuilder()
                    .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"),
                            newBody)).build();
        }
    }

    private boolean isFormPost(Request request) {
        if (request == null) return false;
        // The method must equal "POST" exactly, and the body's media subtype, lowercased, must
        // equal x-www-form-urlencoded. A type such as text/plain leaves the body alone.
        if (!TextUtils.equals(request.method(), "POST")) return false;

        RequestBody body = request.body();
        if (body == null) return false;
        MediaType contentType = body.contentType();
        if (contentType == null) return false;
        if (contentType.subtype() == null) return false;
        if (!TextUtils.equals(contentType.subtype().toLowerCase(), "x-www-form-urlencoded")) return false;
        return true;
    }

    private String readBody(RequestBody body) {
        try {
            Buffer buffer = new Buffer();
            // A null body reads as an empty string; a body whose write throws IOException gives null.
            if (body == null) return "";
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }
}
