/*
 * Logs each request and its response through NetLogcat, timing the call from entry until the
 * response returns. A POST body is read into memory once and decoded for the log. It is then put
 * back as a fresh ByteArrayInputStream so the next link still receives the bytes. The log prefix
 * depends only on the URL scheme, and the response text is decoded with the charset named in
 * Content-Type, or UTF-8 when none is named.
 */
package com.meituan.banma.matrix.wifi.net.interceptor.nvnetwork;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.banma.matrix.wifi.net.NetLogcat;
import com.meituan.banma.matrix.wifi.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import okhttp3.MediaType;

import okio.Buffer;

public class NvLogcatInterceptor implements Interceptor {

    private byte[] readRequestBody(Request request){
        byte[] bodyBytes = null;
        try {
            if ("POST".equalsIgnoreCase(request.method())) {
                Buffer requestBuffer = new Buffer();
                // Reading drains the request's input stream, which is why intercept rebuilds the
                // request from bodyBytes afterwards.
                requestBuffer.readFrom(request.input());
                bodyBytes = requestBuffer.readByteArray();
            }
        } catch (Exception ignore) {
        }
        // The result is null for non-POST methods and whenever reading fails. In that case
        // intercept forwards the original request as received.
        return bodyBytes;
    }

    private String decodeBody(byte[] bodyBytes) {
        String body = "";
        if (bodyBytes == null || bodyBytes.length == 0) {
            return body;
        }

        try {
            body = new String(bodyBytes, "UTF-8");
            // Uri.decode turns percent-escapes back into characters, so a=hello%20world logs as
            // a=hello world. Any exception leaves an empty string.
            body = Uri.decode(body);
        } catch (Exception e) {
            body = "";
        }
        return body;
    }

    private String responseBodyAsString(Response response) {
        String body = "";
        if (response == null || response.result() == null || response.result().length == 0) {
            return body;
        }
        byte[] bodyBytes = response.result();
        MediaType mediaType = null;
        String contentType = (String) response.headers().get("Content-Type");
        if (!TextUtils.isEmpty(contentType)) {
            mediaType = MediaType.parse(contentType);
        }
        Charset charset = Charset.forName("UTF-8");
        // MediaType.parse gives null for an unparseable header, and charset() falls back to UTF-8
        // when the type names none. So text/plain;charset=GBK decodes as GBK, and application/json
        // decodes as UTF-8.
        if (mediaType != null) {
            charset = mediaType.charset(charset);
        }
        body = new String(bodyBytes, charset);
        return body;
    }

    @Override
    public Response intercept(Chain chain) {
        long requestStartTime = System.currentTimeMillis();

        Request originalRequest = chain.request();

        String targetPrefix = originalRequest.url().toLowerCase().startsWith("https") ? "cip/https" : "cip/http";

        String traceId = (String) originalRequest.headers().get("M-TraceId");
        String encodedUrl = originalRequest.url();
        String encodedPath = UrlUtils.getPath(encodedUrl);
        byte[] bodyBytes = readRequestBody(originalRequest);
        String body = decodeBody(bodyBytes);

        NetLogcat.logRequest(encodedUrl, encodedPath, traceId, targetPrefix, body);

        // bodyBytes is non-null only when a POST input was read. Every other request goes on as
        // received.
        if (bodyBytes != null){
            Request newRequest = originalRequest.newBuilder()
                    .input(new ByteArrayInputStream(bodyBytes)).build();
            originalRequest = newRequest;
        }

        Response response = chain.proceed(originalRequest);

        long responseEndTime = System.currentTimeMillis();
        // A null response is logged with -599 in place of a status and is still returned to the
        // caller.
        int code = response == null ? -599 : response.statusCode();

        NetLogcat.logResponse(code, traceId, targetPrefix, encodedUrl, encodedPath,
                responseBodyAsString(response), requestStartTime, responseEndTime);

        return response;
    }

}
