/*
 * Signs outgoing requests in an Rx-based network chain and rewrites each request to the signed
 * URL. The URL, body, user agent, content type and headers go to UrlSigner, and every entry the
 * signer puts into the extra map is added as a header. Bodies are read into memory once, and the
 * request is rebuilt around a fresh stream so the same bytes are both signed and sent. When
 * IOUtils reports the confirmation component ready, two marker headers are added. The response is
 * then watched for a JSON challenge, which is handed to IOUtils.openYoda before the response
 * continues unchanged.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.common.mtguard.GuardContext;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.core.UrlSigner;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import rx.Observable;
import rx.functions.Func1;

public class NVCandyInterceptor implements RxInterceptor {
    /**
     * Null when the no-arg constructor is used. The signer then receives null. After the readiness
     * check, intercept falls back to GuardContext.appContext and stores it here for later calls.
     */
    private Context mContext;

    public NVCandyInterceptor() {
    }

    public NVCandyInterceptor(@NonNull Context context) {
        this.mContext = context;
    }

    @Override
    public Observable<Response> intercept(RxChain rxChain) {
        Request request = rxChain.request();
        // Starts empty and is filled by UrlSigner; each entry becomes a header on the signed
        // request.
        Map<String, String> extra = new HashMap<>();
        // Passed to the signer as it stands, so it may be null; user agent and content type are
        // looked up only when it is not.
        HashMap<String, String> headers = request.headers();
        String userAgent = null;
        String contentType = null;
        if (headers != null) {
            userAgent = request.headers().get("User-Agent");
            contentType = request.headers().get("Content-Type");
        }
        URI uri = HttpUrl.parse(request.url()).uri();
        URI signed = null;
        if (request.method().equalsIgnoreCase("post")) {
            // Reading the input consumes the stream, so the request is rebuilt around a new
            // ByteArrayInputStream holding the same bytes. Any failure here is swallowed and
            // leaves signed null, so the request goes on unsigned.
            try (Buffer buffer = new Buffer()) {
                buffer.readFrom(request.input());
                byte[] body = buffer.readByteArray();
                request = request.newBuilder().input(new ByteArrayInputStream(body)).build();
                signed = UrlSigner.signUrl(mContext, uri, body, userAgent, contentType, extra, headers);
            } catch (Exception ignored) {
            }
        } else if (request.method().equalsIgnoreCase("get")) {
            signed = UrlSigner.signUrl(mContext, uri, userAgent, contentType, extra, headers);
        } else {
            byte[] body = null;
            String contentLengthStr = headers != null ? headers.get("Content-Length") : null;
            // The body is read only when Content-Length parses to a positive number; "0", "abc" or
            // a missing header leave body null, and the signer gets no body.
            if (!TextUtils.isEmpty(contentLengthStr)) {
                long contentLength = -1;
                try {
                    contentLength = Long.parseLong(contentLengthStr);
                } catch (NumberFormatException ignored) {
                }
                if (contentLength > 0) {
                    try (Buffer buffer = new Buffer()) {
                        buffer.readFrom(request.input());
                        body = buffer.readByteArray();
                        request = request.newBuilder().input(new ByteArrayInputStream(body)).build();
                    } catch (Exception ignored) {
                    }
                }
            }
            signed = UrlSigner.signUrl(mContext, uri, body, userAgent, contentType, extra, request.method(), headers);
        }
        // No signature means the request is forwarded as it stands, possibly already rebuilt with
        // its buffered body.
        if (signed == null) {
            return rxChain.proceed(request);
        }
        Request.Builder builder = null;
        try {
            // A signed URI that cannot become a URL is treated like a failed signing, and the
            // unsigned request is sent.
            builder = request.newBuilder().url(URI.create(signed.toASCIIString()).toURL().toString());
        } catch (MalformedURLException ignored) {
        }
        if (builder == null) {
            return rxChain.proceed(request);
        }
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            builder.addHeaders(entry.getKey(), entry.getValue());
        }
        // yoda
        if (!IOUtils.getYodaReady("com.meituan.android.yoda.YodaConfirm")) {
            return rxChain.proceed(builder.build());
        } else if (mContext == null) {
            // The fallback is cached in the field, so later calls skip this lookup.
            mContext = GuardContext.appContext;
            if (mContext == null) {
                return rxChain.proceed(builder.build());
            }
        }
        String yodaVersion = IOUtils.getYodaVersion("com.meituan.android.yoda.YodaConfirm");
        if (TextUtils.isEmpty(yodaVersion)) {
            return rxChain.proceed(builder.build());
        }
        builder.addHeaders("yodaReady", "native");
        builder.addHeaders("yodaVersion", yodaVersion);
        // The map never replaces the response; it only passes the body on as a side effect.
        return rxChain.proceed(builder.build()).map(new Func1<Response, Response>() {
            @Override
            public Response call(Response response) {
                if (response == null) {
                    return response;
                }
                HashMap<String, String> headers = response.headers();
                if (headers == null) {
                    return response;
                }
                // All of these must hold: sec-yoda-check is exactly "true", Content-Type contains
                // application/json, and the body has at least one byte. For example, "TRUE" or a
                // text/html body returns the response untouched.
                if (!headers.containsKey("sec-yoda-check")) {
                    return response;
                }
                String yodaCheck = headers.get("sec-yoda-check");
                if (TextUtils.isEmpty(yodaCheck) || !yodaCheck.equals("true")) {
                    return response;
                }
                if (!headers.containsKey("Content-Type")) {
                    return response;
                }
                String contentType = headers.get("Content-Type");
                if (TextUtils.isEmpty(contentType) || !contentType.contains("application/json")) {
                    return response;
                }
                byte[] result = response.result();
                if (result == null || result.length <= 0) {
                    return response;
                }
                // Decoded with the platform default charset.
                String yodaResponseStr = new String(result);
                IOUtils.openYoda(mContext, yodaResponseStr, "com.meituan.android.yoda.YodaConfirm", "com.meituan.android.yoda.YodaResponseListener");
                return response;
            }
        });
    }
}
