/*
 * OkHttp interceptor that times each call and reports it to HttpApiMonitorService. Before
 * proceeding it estimates the request size, picks a format from the body type and the Accept
 * header, and reads a "parse" header. After proceeding it buffers the whole body and derives a
 * code. The code is the HTTP status, the no-data code, or, for 2xx default-format calls, a code
 * parsed from the JSON body by DpMonitorUtil. It then reports the call and returns a response
 * rebuilt around the buffered bytes, because the original body can be read only once.
 */
package com.sankuai.reco.android.network.monitor;

import android.text.TextUtils;

import com.dianping.monitor.MonitorService;
import com.sankuai.saas.common.util.log.SaLogger;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.nio.charset.Charset;

public class OkDpNetExceptionMonitorInterceptor implements Interceptor {

    private final MonitorService monitor;

    public OkDpNetExceptionMonitorInterceptor() {
        monitor = HttpApiMonitorService.getInstance();
    }

    private Response proceedWithMonitor(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The report key is host plus path only, without scheme, port or query.
        String url = request.url().getHost() + request.url().getPath();
        int tunnelCode = DpMonitorUtil.getTunnelCode(request.url().getProtocol());
        long begin = System.currentTimeMillis();

        // 请求大小
        int requestKByte = (int) (
                (request.body() == null ? 0 : request.body().contentLength()) +
                        DpMonitorUtil.headersSize(request.headers())
                        + request.url().toString().getBytes().length);

        String accept;
        // 请求格式
        int defaultType = DpMonitorUtil.FORMAT_DEFAULT;
        RequestBody body = request.body();
        if (body != null) {
            MediaType mediaType = body.contentType();
            if (mediaType != null) {
                // toString includes parameters, so "application/x-thrift; charset=utf-8" does not
                // equal the thrift constant and stays default unless it contains "html".
                if (mediaType.toString().equalsIgnoreCase(DpMonitorUtil.CONTENT_TYPE_THRIFT)) {
                    defaultType = DpMonitorUtil.FORMAT_THRIFT;
                } else if (mediaType.toString().toUpperCase().contains(DpMonitorUtil.CONTENT_TYPE_HTML.toUpperCase())) {
                    defaultType = DpMonitorUtil.FORMAT_HTML;
                } else {
                    defaultType = DpMonitorUtil.FORMAT_DEFAULT;
                }
            }
        }

        boolean parse = true;
        Headers headers = request.headers();
        if (null != headers) {
            // Accept头优先决定格式
            accept = headers.get(DpMonitorUtil.HEADER_ACCEPT);
            // A non-empty Accept header changes the format only for thrift or html. Any other
            // value keeps the format taken from the body type.
            if (!TextUtils.isEmpty(accept)) {
                if (accept.equalsIgnoreCase(DpMonitorUtil.CONTENT_TYPE_THRIFT)) {
                    defaultType = DpMonitorUtil.FORMAT_THRIFT;
                } else if (accept.toUpperCase().contains(DpMonitorUtil.CONTENT_TYPE_HTML.toUpperCase())) {
                    defaultType = DpMonitorUtil.FORMAT_HTML;
                }
            }
            accept = headers.get("parse");
            if (!TextUtils.isEmpty(accept)) {
                // Only the value "false", in any case, turns parsing off.
                parse = !"false".equalsIgnoreCase(accept);
            }
        }

        Response response = chain.proceed(request);
        int responseCode = response.code();
        ResponseBody responseBody = response.body();
        if (null == responseBody && 2 == (responseCode / 100)) {
            responseCode = DpMonitorUtil.getNoDataCode();
        }

        byte[] bodyBytes = null;
        if (null != responseBody) {
            try {
                // This reads the whole body into memory. Failures are rethrown as IOException
                // subclasses, so the caller sees an IOException and no report is sent for the
                // call.
                bodyBytes = responseBody.bytes();
            } catch (OutOfMemoryError e) {
                SaLogger.debugWithThrowable("OkDpNetExceptionMonitorInterceptor",
                        "responseBody.bytes exception", e);
                throw new DpMonitorUtil.MtOutOfMemoryException();
            } catch (Exception e) {
                SaLogger.debugWithThrowable("OkDpNetExceptionMonitorInterceptor",
                        "responseBody.bytes2 exception", e);
                throw new DpMonitorUtil.MtOtherException();
            }
        }

        // A 2xx with an empty body becomes -999. That is no longer 2xx, so the body parse below is
        // skipped.
        if ((null == bodyBytes || bodyBytes.length == 0) && 2 == (responseCode / 100)) {
            responseCode = DpMonitorUtil.getNoDataCode();
        }

        // For example, a 200 JSON call with body {"code":0} is reported as 10000.
        if (2 == (responseCode / 100) && defaultType == DpMonitorUtil.FORMAT_DEFAULT && parse) {
            MediaType mediaType = responseBody != null
                    ? responseBody.contentType() : null;
            Charset charset = Charset.forName("UTF-8");
            // The charset comes from the response content type and falls back to UTF-8.
            Charset finalCharset = mediaType != null ? mediaType.charset(charset) : charset;
            responseCode = DpMonitorUtil.getResponseCode(bodyBytes, finalCharset,
                    response.header("Content-Encoding"));
        }

        int responseKByte = (null != bodyBytes ? bodyBytes.length : 0) + DpMonitorUtil.headersSize(response.headers());

        int spend = (int) (System.currentTimeMillis() - begin);
        // 如果检测为慢接口
        if (DpMonitorUtil.isSlow(spend)) {
            // A slow call with a 2xx or derived code is reported as a timeout (-700), with the
            // real code passed as text. A slow raw error such as 404 keeps its own code. For
            // example, a 30000 ms call that yields 10000 goes to pv4 with "10000".
            if (2 == (responseCode / 100) || responseCode < DpMonitorUtil.MIN_RAW_CODE
                    || responseCode > DpMonitorUtil.MAX_RAW_CODE) {
                monitor.pv4(0L, url, 0, tunnelCode,
                        DpMonitorUtil.getTimeoutCode(), requestKByte, responseKByte,
                        spend, null, String.valueOf(responseCode));
            } else {
                monitor.pv(0L, url, 0, tunnelCode,
                        responseCode, requestKByte, responseKByte, spend);
            }
        } else {
            monitor.pv(0L, url, 0, tunnelCode,
                    responseCode, requestKByte, responseKByte, spend);
        }

        // The original body was consumed, so a new one is created from the buffered bytes with the
        // same content type.
        return null == responseBody ? response
                : response.newBuilder().body(ResponseBody.create(responseBody.contentType(), bodyBytes)).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceedWithMonitor(chain);
    }
}
