/*
 * Builds one comma-separated log line per request, from tunnel name, method, URL, body length and
 * request headers, and once the chain returns adds queue delay, start time, elapsed cost, response
 * headers, status code and body length. All entries collect in the single LogStringBuffer owned by
 * this interceptor, joined by ", ", and reach LogUtils.log only when flushLog is called. Null
 * requests and URLs matched by LogUtils.isIgnored pass straight through without logging. Each
 * logging step sits in its own catch of Throwable, so a failure there does not stop the request
 * from proceeding or the response from being returned.
 */
package com.sankuai.meituan.retrofit2;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LogInterceptor implements Interceptor {
    private static final String KEY_VALUE_SEPARATOR = ": ";
    private static final String COMMA_SEPARATOR = ", ";

    /**
     * Shared by every call to intercept on this instance; capped at 4096 characters by
     * LogStringBuffer.
     */
    private final LogStringBuffer logBuffer = new LogStringBuffer();
    private final String tunnelName;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA);

    public LogInterceptor(String tunnelName, boolean needLog) {
        this.tunnelName = tunnelName;
    }

    /**
     * Renders headers as a JSON-like object, for example {"a":"1","b":"2"}, then adds status code
     * and body length; intercept catches any failure thrown here.
     */
    private void logResponse(RawResponse response) {
        List<Header> headers = response.headers();
        StringBuilder sb = new StringBuilder();
        sb.append("respHeaders: {");
        for (int i = 0; i < headers.size(); i++) {
            Header header = headers.get(i);
            if (i > 0) {
                sb.append(",");
            }
            sb.append("\"");
            sb.append(header.getName());
            sb.append("\":\"");
            sb.append(header.getValue());
            sb.append("\"");
        }
        sb.append("}");
        appendLog(sb.toString());
        appendLog("respCode: " + response.code());
        appendLog("respContentLength: " + response.body().contentLength());
    }

    /**
     * Besides logging the request, returns the value of the "enqueue-time" header (the last one if
     * it repeats) so intercept can work out how long the request waited before starting.
     */
    private String logRequest(Request request) {
        appendLog("tunnel: " + tunnelName);
        appendLog(request.method());
        appendLog(request.url());
        appendLog("reqBody: " + (request.body() != null ? (request.body().contentLength() + "") : "null"));
        List<Header> reqHeaders = request.headers();
        StringBuilder reqHeaderSb = new StringBuilder();
        reqHeaderSb.append("reqHeaders: {");
        String enqueueTime = null;
        for (int i = 0; i < reqHeaders.size(); i++) {
            Header temp = reqHeaders.get(i);
            if ("enqueue-time".equals(temp.getName())) {
                enqueueTime = temp.getValue();
            }
            if (i > 0) {
                reqHeaderSb.append(",");
            }
            reqHeaderSb.append("\"");
            reqHeaderSb.append(temp.getName());
            reqHeaderSb.append("\":\"");
            reqHeaderSb.append(temp.getValue());
            reqHeaderSb.append("\"");
        }
        reqHeaderSb.append("}");
        appendLog(reqHeaderSb.toString());
        return enqueueTime;
    }

    /**
     * Null or empty entries are skipped, and ", " is written only between entries, never before
     * the first.
     */
    public void appendLog(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (logBuffer.length() > 0) {
            logBuffer.append(COMMA_SEPARATOR);
        }
        logBuffer.append(type);
    }

    /**
     * Logs the whole buffer as one line, and only when the buffer holds something.
     */
    public void flushLog() {
        if (!TextUtils.isEmpty(logBuffer.toString())) {
            LogUtils.log(logBuffer.toString());
        }
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request == null) {
            return chain.proceed(null);
        }

        if (LogUtils.isIgnored(request.url())) {
            return chain.proceed(request);
        }
        String enqueueTime = null;
        long startTime = -1;
        StringBuilder sb = new StringBuilder();
        try {
            // If logRequest throws, startTime stays -1 and the timing block after proceed is
            // skipped.
            enqueueTime = logRequest(request);
            startTime = System.currentTimeMillis();
            try {
                // A header value that is not a number makes parseLong throw, which is swallowed
                // here so the start time is still recorded; with enqueue-time 1000 and start 1250,
                // this adds "enqueueTime: 250, ".
                if (!TextUtils.isEmpty(enqueueTime)) {
                    sb.append("enqueueTime" + KEY_VALUE_SEPARATOR + (startTime - Long.parseLong(enqueueTime)) + COMMA_SEPARATOR);
                }
            } catch (Throwable ignore) {
            }
            sb.append("start" + KEY_VALUE_SEPARATOR + timeFormat.format(startTime));
        } catch (Throwable exception) {
            exception.printStackTrace();
        }

        RawResponse response = chain.proceed(request);
        // The timing text ends with ", " so it joins onto the "tunnel: ..." entry that logRequest
        // put first, giving "enqueueTime: 250, start: <time>, cost: 40ms, tunnel: ...".
        if (startTime > -1) {
            try {
                // timing info goes in front of the request log
                sb.append(COMMA_SEPARATOR + "cost" + KEY_VALUE_SEPARATOR + (System.currentTimeMillis() - startTime) + "ms" + COMMA_SEPARATOR);
                logBuffer.insert(0, sb);
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }
        try {
            logResponse(response);
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
        return response;
    }
}
