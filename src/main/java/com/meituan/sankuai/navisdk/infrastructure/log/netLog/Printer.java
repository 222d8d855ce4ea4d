/*
 * Builds network log entries for the logging interceptor. Four entry points each assemble one
 * block in a StringBuilder and hand it to print. Request blocks open with the method and URL, and
 * response blocks open with the path, outcome, code and time. The JSON variants include the body,
 * and the file variants put a fixed placeholder in its place. print sends the block at INFO level
 * through the builder's Logger, or through OutPrint when the builder has none.
 */
package com.meituan.sankuai.navisdk.infrastructure.log.netLog;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Writes one request or response as a block of lines through the builder's logger (or the
 * default printer), honouring the builder's level: BASIC prints the first line, HEADERS adds the
 * headers, BODY adds the body.
 */
class Printer {
    private static final int JSON_INDENT = 3;
    private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
    private static final String OMITTED_RESPONSE = "Omitted response body";
    private static final String OMITTED_REQUEST = "Omitted request body";

    /**
     * The constructor always throws, so the class is used only through its static methods.
     */
    protected Printer() {
        throw new UnsupportedOperationException();
    }

    /**
     * Pretty-prints JSON objects and arrays; other text is returned as it is.
     */
    static String formatBody(String body) {
        if (body == null) {
            return "";
        }
        // Trimming only decides which parser to try. Text that is neither an object nor an array
        // comes back untrimmed. For example, "  {"a":1}" becomes "{", then a new line, then "a": 1
        // indented by three spaces, then "}".
        String trimmed = body.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(JSON_INDENT);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(JSON_INDENT);
            }
        } catch (JSONException e) {
            // Malformed JSON such as "{oops" falls back to the original text instead of failing
            // the log call.
            return body;
        }
        return body;
    }

    static void printJsonRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder sb = new StringBuilder();
        sb.append("Request ").append(request.method()).append(' ').append(request.url());
        Level level = builder.getLevel();
        // HEADERS and BODY both include the headers, and only BODY goes on to add a body section.
        if (level == Level.HEADERS || level == Level.BODY) {
            appendHeaders(sb, request.headers().toString());
        }
        if (level == Level.BODY) {
            // The request body is serialized again here through bodyToString, and formatBody then
            // pretty-prints it when it is JSON.
            sb.append(LINE_SEPARATOR).append("Body:").append(LINE_SEPARATOR).append(formatBody(bodyToString(request)));
        }
        print(builder, true, sb.toString());
    }

    static void printFileRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder sb = new StringBuilder();
        sb.append("Request ").append(request.method()).append(' ').append(request.url());
        Level level = builder.getLevel();
        if (level == Level.HEADERS || level == Level.BODY) {
            appendHeaders(sb, request.headers().toString());
        }
        if (level == Level.BODY) {
            sb.append(LINE_SEPARATOR).append(OMITTED_REQUEST);
        }
        print(builder, true, sb.toString());
    }

    static void printJsonResponse(LoggingInterceptor.Builder builder, long tookMs, boolean isSuccessful, int code,
                                  String headers, String body, List<String> segments) {
        StringBuilder sb = responseLine(tookMs, isSuccessful, code, segments);
        Level level = builder.getLevel();
        if (level == Level.HEADERS || level == Level.BODY) {
            appendHeaders(sb, headers);
        }
        if (level == Level.BODY) {
            // The response body is appended as the caller passed it, without going through
            // formatBody.
            sb.append(LINE_SEPARATOR).append("Body:").append(LINE_SEPARATOR).append(body);
        }
        print(builder, false, sb.toString());
    }

    static void printFileResponse(LoggingInterceptor.Builder builder, long tookMs, boolean isSuccessful, int code,
                                  String headers, List<String> segments) {
        StringBuilder sb = responseLine(tookMs, isSuccessful, code, segments);
        Level level = builder.getLevel();
        if (level == Level.HEADERS || level == Level.BODY) {
            appendHeaders(sb, headers);
        }
        if (level == Level.BODY) {
            sb.append(LINE_SEPARATOR).append(OMITTED_RESPONSE);
        }
        print(builder, false, sb.toString());
    }

    private static StringBuilder responseLine(long tookMs, boolean isSuccessful, int code, List<String> segments) {
        StringBuilder sb = new StringBuilder();
        // For example, segments ["v1","route"], success, code 200 and 35 ms give "Response
        // /v1/route - is success - 200 - received in 35ms". Null segments give "Response / - ...".
        sb.append("Response /").append(segments == null ? "" : TextUtils.join("/", segments))
                .append(" - ").append(isSuccessful ? "is success" : "is failure")
                .append(" - ").append(code)
                .append(" - received in ").append(tookMs).append("ms");
        return sb;
    }

    private static void appendHeaders(StringBuilder sb, String headers) {
        // Null or empty headers add nothing, so the block never gets an empty "Headers:" heading.
        if (!TextUtils.isEmpty(headers)) {
            sb.append(LINE_SEPARATOR).append("Headers:").append(LINE_SEPARATOR).append(headers.trim());
        }
    }

    private static String bodyToString(Request request) {
        RequestBody body = request.body();
        if (body == null) {
            return "";
        }
        try {
            Buffer buffer = new Buffer();
            // The body is written into an in-memory buffer and decoded as UTF-8. A write failure
            // is turned into a small JSON text carrying the exception message, so the log still
            // shows something.
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "{\"err\": \"" + e.getMessage() + "\"}";
        }
    }

    private static void print(LoggingInterceptor.Builder builder, boolean isRequest, String msg) {
        // The builder picks the tag from whether the block is a request or a response.
        String tag = builder.tagFor(isRequest);
        Logger logger = builder.getLogger();
        if (logger != null) {
            logger.log2(Log.INFO, tag, msg);
        } else {
            OutPrint.print(Log.INFO, tag, msg);
        }
    }
}
