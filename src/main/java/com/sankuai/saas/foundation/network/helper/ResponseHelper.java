/*
 * Static helpers that pull diagnostic data out of retrofit2 requests and responses: the URL path,
 * the trace-id header, and request or response bodies as fastjson objects. Several lookups log a
 * failure and fall back to null or a default from the caller rather than throw. addRequestCause
 * combines the path and body helpers to attach request details to an exception.
 */
package com.sankuai.saas.foundation.network.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.net.MediaType;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.network.exception.ResponseError;
import com.sankuai.saas.foundation.network.internal.ApiResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import rx.exceptions.Exceptions;
import rx.exceptions.OnErrorThrowable;

public class ResponseHelper {

    private static final String TAG = "ResponseHelper";
    private static final String MEDIA_TYPE_JSON = "json";
    /**
     * getResponseTraceId matches this name exactly and case-sensitively.
     */
    public static final String TRACE_ID_HEADER = "M-TraceId";

    /**
     * 从Request获取path，如果获取不到，使用defaultName替代
     */
    public static String getRequestPath(Request request, String defaultName) {
        if (request == null) {
            return defaultName;
        } else {
            try {
                URI uri = new URI(request.url());
                String path = uri.getRawPath();
                if (TextUtils.isEmpty(path)) {
                    return defaultName;
                } else {
                    return path;
                }
            } catch (URISyntaxException e) {
                SaLogger.warnWithThrowable(TAG, "getRequestPath exception", e);
                return defaultName;
            }
        }
    }

    public static ResponseError getResponseError(Throwable e, String defaultMsg) {
        // A null throwable still yields an error, coded UNKNOWN_EXCEPTION with defaultMsg as its
        // message.
        return e == null ? new ResponseError(defaultMsg) : ResponseError.transform(e);
    }

    public static String getResponseTraceId(Response response) {
        if (response == null) {
            return null;
        }
        List<Header> headers = response.headers();
        if (headers == null) {
            return null;
        }
        // The first header with a matching name wins, and later duplicates are ignored.
        for (Header extConfigHeader : headers) {
            if (TextUtils.equals(extConfigHeader.getName(), ResponseHelper.TRACE_ID_HEADER)) {
                return extConfigHeader.getValue();
            }
        }
        return null;
    }

    /**
     * 获取dump response
     *
     * @return json格式的返回结果
     */
    public static JSONObject dumpResponse(Response response) {
        if (response == null) {
            return null;
        }

        // A successful body that is neither JSON nor an ApiResult falls through to the error-body
        // check below.
        if (response.isSuccessful()) {
            Object body = response.body();

            if (body instanceof ResponseBody) {
                ResponseBody rSource = (ResponseBody) body;
                InputStream source = rSource.source();
                // Without a content type the body cannot be classed as JSON, so nothing is dumped.
                if (rSource.contentType() == null) {
                    return null;
                }
                MediaType mediaType;
                try {
                    mediaType = MediaType.parse(rSource.contentType());
                } catch (IllegalArgumentException e) {
                    SaLogger.warnWithThrowable(TAG, "dumpResponse MediaType.parse exception",
                            e);
                    return null;
                }
                // The body is only read if the stream can be rewound afterwards. JSON is decided
                // by subtype alone: application/json matches, but application/problem+json
                // (subtype problem+json) does not.
                if (source.markSupported() && mediaType != null
                        && MEDIA_TYPE_JSON.equals(mediaType.subtype())) {
                    // The mark limit is the declared length, or Integer.MAX_VALUE when the length
                    // is unknown (negative).
                    source.mark(rSource.contentLength() < 0
                            ? Integer.MAX_VALUE : (int) rSource.contentLength());
                    JSONObject json = JSON.parseObject(((ResponseBody) response.body()).string());
                    try {
                        // Rewinds to the mark so the body's consumer can read it again; if the
                        // reset fails, the parsed JSON is discarded and null is returned.
                        source.reset();
                    } catch (Exception ex) {
                        SaLogger.warnWithThrowable(TAG, "dumpResponse stream.reset exception", ex);
                        return null;
                    }

                    return json;
                }
            } else if (body instanceof ApiResult) {
                // A body that is already decoded is rebuilt as a JSON object with code, msg and
                // data keys.
                ApiResult result = (ApiResult) body;
                JSONObject json = new JSONObject();
                json.put("code", result.code);
                json.put("msg", result.msg);
                json.put("data", result.getData());

                return json;
            }
        }

        // Reached for failed responses and for successful ones whose body was not dumped above.
        if (response.errorBody() != null) {
            ResponseBody body = response.errorBody();
            if (body.contentType() == null) {
                return null;
            }
            // Uses the same subtype test as above, but the error body is read directly, without
            // mark and reset.
            if (MEDIA_TYPE_JSON.equals(MediaType.parse(body.contentType()).subtype())) {
                return JSON.parseObject(response.errorBody().string());
            }
        }

        return null;
    }

    public static JSONObject dumpRequest(Request request) {
        if (request == null) {
            return null;
        }

        String bodyJsonStr = null;
        ByteArrayOutputStream os = null;
        try {
            RequestBody body = request.body();
            // A missing body counts as length 0, and an unknown length (-1) is clamped to 0, so
            // neither is dumped.
            long contentLength = body == null ? 0 : body.contentLength();
            contentLength = Math.max(0, contentLength);
            // only small bodies are dumped
            if (body != null && contentLength > 0 && contentLength < 10000) {
                // E.g. a 2,048-byte body is buffered and decoded as UTF-8; a 10,000-byte body is
                // skipped and bodyJsonStr stays null.
                os = new ByteArrayOutputStream();
                body.writeTo(os);
                bodyJsonStr = new String(os.toByteArray(), "UTF-8");
            }
        } catch (IOException e) {
            SaLogger.warnWithThrowable(TAG, "dumpRequest exception", e);
        } finally {
            // Runs on every path, including when no stream was created.
            IOUtils.closeQuietly(os);
        }

        return JsonParser.parseJsonObject(bodyJsonStr);
    }

    /**
     * 从Response获取path，如果获取不到，使用defaultName替代
     */
    public static String getRequestPath(Response response, String defaultName) {
        if (response == null) {
            return defaultName;
        }
        // Delegates to the String overload, which logs URI errors at error level instead of warn.
        return getRequestPath(response.url(), defaultName);
    }

    public static String getRequestPath(String url, String defaultName) {
        try {
            URI uri = new URI(url);
            String path = uri.getRawPath();
            if (TextUtils.isEmpty(path)) {
                return defaultName;
            } else {
                return path;
            }
        } catch (URISyntaxException e) {
            SaLogger.errorWithThrowable(TAG, "getRequestPath exception", e);
            return defaultName;
        }
    }

    public static void addRequestCause(Throwable t, Request request) {
        // Appends a pair of request path and dumped body to t's cause chain as an OnNextValue;
        // "network" stands in for the path when the URL has none. request must be non-null, since
        // its url() is read.
        Exceptions.addCause(t, new OnErrorThrowable.OnNextValue(
                Maps.immutableEntry(getRequestPath(request.url(), "network"),
                        dumpRequest(request))));
    }
}
