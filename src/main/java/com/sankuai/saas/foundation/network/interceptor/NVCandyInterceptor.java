package com.sankuai.saas.foundation.network.interceptor;

import android.text.TextUtils;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.android.common.mtguard.MTGuard;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

import okio.Buffer;

/**
 * Signs every request and adds the returned entries as headers. Any exception becomes a response
 * with status -1 instead of propagating.
 */
public class NVCandyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) {
        Buffer buf = null;
        try {
            Request request = chain.request();
            Map<String, String> sigMap = null;
            Map<String, String> headers = request.headers();
            String userAgent = null;
            String contentEncoding = null;
            String contentType = null;
            if (headers != null) {
                userAgent = request.headers().get("User-Agent");
                contentType = request.headers().get("Content-Type");
                contentEncoding = request.headers().get("Content-Encoding");
            }

            // The signature is computed over this normalised URI, and the signed request is sent
            // to the same URI, so the two match.
            URI uri = HttpUrl.parse(request.url()).uri();

            // The POST body stream is drained, signed, and replaced by a fresh stream over the
            // same bytes so it can still be sent. If reading fails, the request fails with status -1;
            // without a body, or if signing fails, sigMap stays null.
            if (request.method().equalsIgnoreCase("post")) {
                try {
                    buf = new Buffer();
                    buf.readFrom(request.input());
                    byte[] bodyData = buf.readByteArray();
                    request = request.newBuilder().input(new ByteArrayInputStream(bodyData))
                            .build();
                    sigMap = MTGuard.requestSignatureForBabelV4(request.method(), uri.toASCIIString(), userAgent, contentEncoding, contentType,
                            bodyData);
                } catch (IOException e) {
                    // body could not be read; report the failure rather than send a drained body
                    throw e;
                } catch (Exception e) {
                    // no body, or no signature; continue with whatever signature was obtained
                } finally {
                    if (buf != null) {
                        buf.close();
                    }
                }
            } else if (request.method().equalsIgnoreCase("get")) {
                sigMap = MTGuard.requestSignatureForBabelV4(request.method(), uri.toASCIIString(),
                        userAgent,
                        contentEncoding,
                        contentType,
                        null);
            } else {
                // The body is re-buffered only when Content-Length parses to a positive number;
                // either way the signature gets a null body.
                String ct = headers != null ? headers.get("Content-Length") : null;
                if (!TextUtils.isEmpty(ct)) {
                    try {
                        long tmp = Long.parseLong(ct);
                        if (tmp > 0) {
                            // re-buffer the body so it can still be sent after reading
                            try {
                                buf = new Buffer();
                                buf.readFrom(request.input());
                                byte[] bodyData = buf.readByteArray();
                                request = request.newBuilder().input(new ByteArrayInputStream(bodyData))
                                        .build();
                            } catch (IOException e) {
                                // body could not be buffered; report the failure
                                throw e;
                            } catch (Exception e) {
                                // no body; keep the original request
                            } finally {
                                if (buf != null) {
                                    buf.close();
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        // invalid Content-Length; skip buffering
                    }
                }
                sigMap = MTGuard.requestSignatureForBabelV4(request.method(), uri.toASCIIString(),
                        userAgent,
                        contentEncoding,
                        contentType,
                        null);
            }

            // Without a signature the request is sent unsigned.
            if (sigMap == null) {
                return chain.proceed(request);
            } else {
                Request.Builder newRequestBuilder = request.newBuilder().url(uri.toASCIIString());
                for (Map.Entry<String, String> entry : sigMap.entrySet()) {
                    newRequestBuilder.addHeaders(entry.getKey(), entry.getValue());
                }
                return chain.proceed(newRequestBuilder.build());
            }
        } catch (Exception ex) {
            // The caller receives status -1 with the exception attached instead of a thrown error.
            return new Response.Builder().statusCode(-1).error(ex).build();
        }
    }
}
