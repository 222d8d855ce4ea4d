/*
 * Rewrites an nvnetwork request for the Rx chain. intercept stores the data and request, then
 * applies headers, queries and body fields in that order, each step swapping in a rebuilt request.
 * It returns the Observable from proceeding with the result. Here the body lives in an input
 * stream, so it is read out and replaced by a new stream.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class NVInterceptor {

    private InterceptorHandler.InjectedData data;
    private Request request;

    NVInterceptor() {
    }

    Observable<Response> intercept(RxInterceptor.RxChain chain, InterceptorHandler.InjectedData data) {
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
                builder.addHeaders(header.getKey(), header.getValue());
            }
            request = builder.build();
        }
    }

    private void applyQueries() {
        if (data.queries.size() > 0) {
            String url = request.url();
            if (url != null) {
                StringBuilder builder = new StringBuilder(url);
                // Same separator rule as the retrofit2 rewriter: "?" if absent, otherwise "&"
                // unless the URL already ends in one. The trailing "&" of the last pair is removed
                // after the loop.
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
        // only handle form-posted requests
        if (data.bodies.size() > 0 && isFormPost(request)) {
            // Reading drains the original input stream, so the rewritten request gets a fresh
            // ByteArrayInputStream holding the joined text. If the read fails, the request is left
            // as it was.
            String originBody = readBody(request);
            if (originBody == null) return;
            String appendBody = encodeForm(data.bodies);
            // A separator is added unless the original text already ends in "&". So a=1 plus {b=2}
            // gives a=1&b=2, and a=1& gives a=1&b=2 as well.
            String newBody = originBody + (originBody.endsWith("&") ? "" : '&') + appendBody;
            request = request.newBuilder().input(new ByteArrayInputStream(newBody.getBytes())).build();
        }
    }

    private boolean isFormPost(Request request) {
        if (request == null) return false;
        // The method is compared ignoring case. The request needs an input stream and a
        // Content-Type header, its name matched ignoring case, whose lowercased value contains
        // application/x-www-form-urlencoded. Null entries and null values are skipped.
        if (!"POST".equalsIgnoreCase(request.method())) return false;
        if (request.input() == null) return false;
        if (request.headers() == null) return false;
        for (Map.Entry<String, String> header : request.headers().entrySet()) {
            if (header == null) continue;
            if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                String value = header.getValue();
                if (value == null) continue;
                value = value.toLowerCase();
                if (value.contains("application/x-www-form-urlencoded")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sizes the buffer from available() and reads once. Returns null on IOException.
     */
    private String readBody(Request request) {
        try {
            InputStream is = request.input();
            byte[] bytes = new byte[is.available()];
            is.read(bytes);

            return new String(bytes);
        } catch (IOException e) {
        }
        return null;
    }


    /**
     * Joins the pairs as key=value& and drops the final "&", writing keys and values as stored. An
     * empty map gives "".
     */
    private String encodeForm(HashMap<String, String> map) {
        if (map.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.append(entry.getKey())
                        .append('=')
                        .append(entry.getValue())
                        .append("&");
            }
            return builder.deleteCharAt(builder.length() - 1).toString();
        }
        return "";
    }
}
