package com.meituan.sankuai.navisdk.infrastructure.request;

import android.text.TextUtils;

import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.HeaderProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.InterceptorProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RawResponseProxy;
import com.sankuai.meituan.retrofit2.Request;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Reports every navigation request to the network monitor: URL, result code, time taken and the
 * sizes sent and received. The static helpers let callers that see the response themselves report
 * in the same form.
 */
public class ReportInterceptor implements InterceptorProxy {

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_TRACE_ID = "M-TraceId";

    @Override
    public RawResponseProxy intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long startTime = System.currentTimeMillis();
        int requestLength = 0;
        if (request.body() != null) {
            requestLength = (int) request.body().contentLength();
        }
        RawResponseProxy response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            report(request.url(), 9999, System.currentTimeMillis() - startTime, requestLength, 0, null);
            throw e;
        }
        int responseLength = 0;
        if (response.body() != null) {
            responseLength = (int) response.body().contentLength();
        }
        report(request.url(), response.rawResponse.code(), System.currentTimeMillis() - startTime,
                requestLength, responseLength, buildExtraInfo(response.headers(), ""));
        return response;
    }

    /**
     * One request for the monitor: the code is the HTTP code, or a business code the caller
     * derived from the body.
     */
    public static void report(String url, int code, long timeUsed, int requestLength, int responseLength, String extraInfo) {
        NaviRaptor.getInstance().reportPvDetailed(url, code, timeUsed, requestLength, responseLength, extraInfo);
    }

    /**
     * The route type and the server's trace id, for telling reports of one request apart.
     */
    public static String buildExtraInfo(List<HeaderProxy> headers, String routeType) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(routeType)) {
            builder.append("routeType=").append(routeType);
        }
        String traceId = findHeader(headers, HEADER_TRACE_ID);
        if (!TextUtils.isEmpty(traceId)) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append("traceId=").append(traceId);
        }
        return builder.toString();
    }

    public static String getContentType(List<HeaderProxy> headers) {
        return findHeader(headers, HEADER_CONTENT_TYPE);
    }

    /**
     * The body as text, in the charset the content type names, UTF-8 when it names none.
     */
    public static String decodeBody(String contentType, byte[] data) {
        if (data == null) {
            return null;
        }
        Charset charset = Charset.forName("UTF-8");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String trimmed = part.trim();
                if (trimmed.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        charset = Charset.forName(trimmed.substring(8).trim());
                    } catch (RuntimeException ignored) {
                        // unknown charset: keep UTF-8
                    }
                }
            }
        }
        return new String(data, charset);
    }

    /**
     * The "status" the service puts in its JSON answer, or -1 when the text is no such answer.
     */
    public static int parseStatus(String body) {
        if (TextUtils.isEmpty(body)) {
            return -1;
        }
        try {
            return new JSONObject(body).optInt("status", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    private static String findHeader(List<HeaderProxy> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (HeaderProxy header : headers) {
            if (header != null && name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }
}
