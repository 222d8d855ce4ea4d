/*
 * Rewrites each outgoing request so it carries the builder's headers, then, when enabled, logs the
 * request and the response through Printer. The request body's content subtype decides between the
 * text and file request printers, and the response subtype does the same for the response. A text
 * response body is read once into a string, formatted and logged, then put back as a new body so
 * later callers can still read it. Builder holds every setting, and the interceptor reads it on
 * each call, so later Builder changes take effect.
 */
package com.meituan.sankuai.navisdk.infrastructure.log.netLog;

import android.text.TextUtils;

import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 输出请求与响应日志
 */
public class LoggingInterceptor implements Interceptor {
    /**
     * Copied from the builder at construction, so setEnabled after build has no effect on this
     * interceptor.
     */
    private final boolean enabled;
    /**
     * Kept by reference. Headers and level are read from it on each intercept.
     */
    private final Builder builder;

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Builder headers are set first and the request's own headers are appended after them, so
        // a name present in both is sent with both values. For a name with several values, every
        // value is appended.
        if (builder.getHeaders().size() > 0) {
            Headers originalHeaders = request.headers();
            Set<String> names = originalHeaders.names();
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.headers(builder.getHeaders());
            for (String name : names) {
                for (String value : originalHeaders.values(name)) {
                    requestBuilder.addHeader(name, value);
                }
            }
            request = requestBuilder.build();
        }
        // request log
        Level level = builder.getLevel();

        // The header rewrite above still runs when logging is off.
        if (!enabled || level == Level.NONE) {
            return chain.proceed(request);
        }

        String requestContentType = null;
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            MediaType requestBodyContentType = request.body().contentType();
            if (requestBodyContentType != null) {
                requestContentType = requestBodyContentType.subtype();
            }
        }
        // A subtype such as "json" or "xhtml+xml" picks the text printer. A missing body or
        // content type falls through to the file printer.
        if(requestContentType != null && (requestContentType.contains("json") || requestContentType.contains("xml") ||
                requestContentType.contains("plain") || requestContentType.contains("html"))) {
            Printer.printJsonRequest(builder, request);
        } else {
            Printer.printFileRequest(builder, request);
        }

        // response log
        long startNs = System.nanoTime();

        Response response = chain.proceed(request);

        List<String> segmentList = request.url().encodedPathSegments();
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        String header = response.headers().toString();
        int code = response.code();
        boolean isSuccessful = response.isSuccessful();
        ResponseBody responseBody = response.body();
        String url = "";
        MediaType contentType = responseBody.contentType();
        String contentString = "";
        if (contentType != null){
            contentString = contentType.subtype();
        }
        if(contentString != null && (contentString.contains("json") || contentString.contains("xml") ||
                contentString.contains("plain") || contentString.contains("html"))){
            // string() consumes the body, which is why a replacement body built from bodyString is
            // returned below instead of the original response.
            String bodyString = responseBody.string();
            // url holds the formatted body text, not a URL.
            url = Printer.formatBody(bodyString);
            Printer.printJsonResponse(builder, tookMs, isSuccessful, code, header, url, segmentList);
            return AppProxy.buildResponse(response, ResponseBody.create(contentType, bodyString));
        } else {
            // Non-text or untyped responses are returned untouched and their body is not read.
            Printer.printFileResponse(builder, tookMs, isSuccessful, code, header, segmentList);
        }

        return response;
    }

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
        this.enabled = builder.enabled;
    }

    public static class Builder {
        private int maxBodyLength = 4;
        private boolean enabled;
        private Logger logger;
        private Level level = Level.BASIC;
        private String requestTag;
        private String responseTag;
        /**
         * Static, so setTag changes the fallback tag for every Builder and every interceptor built
         * from one.
         */
        private static String tag = "LoggingI";

        private final Headers.Builder headersBuilder =
                new Headers.Builder();

        /**
         * Uses the request or response tag when it is non-empty and otherwise falls back to the
         * shared tag. For example, with requestTag "" and tag "LoggingI", a request gets
         * "LoggingI".
         */
        String tagFor(boolean isRequest) {
            if (isRequest) {
                return TextUtils.isEmpty(requestTag) ? tag : requestTag;
            } else {
                return TextUtils.isEmpty(responseTag) ? tag : responseTag;
            }
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }

        /**
         * Builds a new Headers snapshot on each call from the headers accumulated so far.
         */
        Headers getHeaders() {
            return headersBuilder.build();
        }

        Level getLevel() {
            return level;
        }

        Logger getLogger() {
            return logger;
        }

        int getMaxBodyLength() {
            return maxBodyLength;
        }

        public Builder setMaxBodyLength(int maxBodyLength) {
            this.maxBodyLength = maxBodyLength;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setRequestTag(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder setResponseTag(String tag) {
            this.responseTag = tag;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public Builder setTag(String tag) {
            Builder.tag = tag;
            return this;
        }
    }
}
