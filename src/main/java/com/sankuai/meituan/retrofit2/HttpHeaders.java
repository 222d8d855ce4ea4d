/*
 * Static helpers for lists of Header. They find the first value for a name while ignoring case,
 * read Content-Length as a number, and decide from the request method, status code and headers
 * whether a response has a body.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;

public final class HttpHeaders {
    private static final int INFORMATIONAL_MIN = 100;


    public static String findHeaderValue(String key, List<Header> headers) {
        // A null or empty key, or a null or empty list, gives null without scanning.
        if (key == null || key.length() == 0 || headers == null || headers.isEmpty()) {
            return null;
        }

        for (Header header : headers) {
            if (key.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }

        return null;
    }

    /**
     * Returns true if the response must have a (possibly 0-length) body.
     */
    public static boolean hasBody(String method, RawResponse response) {
        // HEAD requests never yield a body regardless of the response headers.
        if ("HEAD".equals(method)) {
            return false;
        }
        int responseCode = response.code();
        // This is true for any code outside 100 to 199. For example, 200 returns true at once,
        // while 204, 304 and 101 fall through to the header check below.
        boolean noContent = responseCode < INFORMATIONAL_MIN || responseCode >= 200;
        if (noContent
                && responseCode != 204
                && responseCode != 304) {//获取responsedBody
            return true;
        } else {
            // A body is assumed when Content-Length parses as a number or Transfer-Encoding is
            // chunked, ignoring case.
            return contentLength(response.headers()) != -1 ||
                    "chunked".equalsIgnoreCase(findHeaderValue("Transfer-Encoding", response.headers()));
        }
    }

    public static long contentLength(List<Header> headers) {
        return parseContentLength(findHeaderValue("Content-Length", headers));
    }

    private static long parseContentLength(String contentLengthString) {
        if (contentLengthString == null) {
            return -1;
        }
        try {
            // A value that is not a number, such as "abc", gives -1. A parsed negative value is
            // returned as it is.
            return Long.parseLong(contentLengthString);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
