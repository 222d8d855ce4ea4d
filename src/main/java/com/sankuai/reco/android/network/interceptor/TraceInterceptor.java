/*
 * Adds the response's trace id into its JSON body. The request proceeds first. The value of the
 * "M-TraceId" header is written under the key "__traceId" into the top-level JSON object of the
 * body, and a copy of the response carrying the rewritten body is returned. Each guard before the
 * body is read returns the original response untouched: no headers, no trace header, no content
 * type, or a subtype other than json.
 */
package com.sankuai.reco.android.network.interceptor;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.utils.JsonParser;
import com.squareup.okhttp.MediaType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Wraps the traceId into the response's JSONObject data.
 */
public class TraceInterceptor implements Interceptor {

    private final String traceHeaderName = "M-TraceId";
    private final String traceIdKey = "__traceId";
    private final String jsonSubtype = "json";

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        RawResponse r = chain.proceed(chain.request());
        if (r == null || r.headers() == null) {
            return r;
        }
        List<Header> headers = r.headers();
        if (headers == null || headers.isEmpty()) {
            return r;
        }
        String trace = null;
        // The loop does not stop at a match, so if the header appears more than once the last
        // value wins. The name comparison is case-sensitive.
        for (Header header : headers) {
            if (TextUtils.equals(header.getName(), traceHeaderName)) {
                trace = header.getValue();
            }
        }
        if (TextUtils.isEmpty(trace)) {
            return r;
        }
        ResponseBody body = r.body();
        if (body.contentType() == null) {
            return r;
        }
        MediaType type = null;
        // A content type that cannot be parsed is logged and then handled like a non-JSON type, so
        // the response passes through unchanged.
        try {
            type = MediaType.parse(body.contentType());
        } catch (IllegalArgumentException e) {
            SaLogger.debugWithThrowable("TraceInterceptor", "MediaType.parse exception", e);
        }
        // Only the subtype is compared, so "application/json" and "text/json" both qualify, while
        // a subtype such as "problem+json" does not.
        if (type == null || !TextUtils.equals(jsonSubtype, type.subtype())) {
            return r;
        }
        // Reading the body consumes it, so from here on a new body has to be built even when the
        // JSON is left unchanged.
        String content = body.string();
        JSONObject descriptions = JsonParser.parseJsonObject(content);
        // A body that isn't a JSON object is passed on as read, without the trace id.
        if (descriptions != null) {
            descriptions.put(traceIdKey, trace);
            content = descriptions.toJSONString();
        }
        RawResponse.Builder builder = new RawResponse.Builder(r);
        // The bytes use the platform default charset.
        InputStream toSee = new ByteArrayInputStream(content.getBytes());
        ResponseBody.Builder te = body.newBuilder();
        te.setSource(toSee);
        builder.body(te.build());
        return builder.build();
    }
}
