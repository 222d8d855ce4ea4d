/*
 * Signs OkHttp 3 requests by copying their headers into a map, reading any body into bytes and
 * passing these to UrlSigner with the URL, user agent and content type. If a signed URI comes
 * back, the request is sent to it. Each header the signer put into the extra map is set in place
 * of any existing value. Otherwise the request goes on as it was.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.android.common.mtguard.wtscore.plugin.sign.core.UrlSigner;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class Ok3CandyInterceptor implements Interceptor {
    private Context mContext;

    public Ok3CandyInterceptor() {
    }

    public Ok3CandyInterceptor(Context context) {
        this.mContext = context;
    }

    /**
     * Header names that repeat overwrite earlier values, so only the last value of each name
     * reaches the signer.
     */
    private void initOriginalHeaders(Map<String, String> extraHeaders, Request request) {
        for (int i = 0, l = request.headers().size(); i < l; i++) {
            extraHeaders.put(request.headers().name(i), request.headers().value(i));
        }
    }

    @Override
    public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> extra = new HashMap<>();

        HashMap<String, String> headers = new HashMap<>();
        String userAgent = request.header("User-Agent");
        String contentType = "";
        // The body's media type takes precedence; the Content-Type header is used only when the
        // body has none or it is empty.
        if (request.body() != null && request.body().contentType() != null) {
            contentType = request.body().contentType().toString();
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = request.header("Content-Type");
        }
        initOriginalHeaders(headers, request);
        URI signed;
        if (request.method().equalsIgnoreCase("post")) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            byte[] body = buffer.readByteArray();
            signed = UrlSigner.signUrl(mContext, request.url().uri(), body, userAgent, contentType, extra, headers);
            // The request gets a new body built from the captured bytes, so what is sent matches
            // what was signed.
            request = request.newBuilder().post(RequestBody.create(request.body().contentType(), body)).build();
        } else if (request.method().equalsIgnoreCase("get")) {
            signed = UrlSigner.signUrl(mContext, request.url().uri(), userAgent, contentType, extra, headers);
        } else {
            byte[] body = null;
            // Bodies of unknown length report -1 and, like empty ones, are signed as null; this
            // branch does not rebuild the body.
            if ((request.body() != null) && (request.body().contentLength() > 0)) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                body = buffer.readByteArray();
            }
            signed = UrlSigner.signUrl(mContext, request.url().uri(), body, userAgent, contentType, extra, request.method(), headers);
        }
        if (signed == null) {
            return chain.proceed(request);
        }
        // A MalformedURLException from toURL is an IOException and propagates out of intercept to
        // the caller.
        Request.Builder builder = request.newBuilder().url(URI.create(signed.toASCIIString()).toURL());
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            // Removing first makes each signer header replace, not add to, a header of the same
            // name.
            builder.removeHeader(entry.getKey());
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return chain.proceed(builder.build());
    }
}
