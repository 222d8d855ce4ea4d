/*
 * Estimates request and response sizes in bytes. Requests count the body bytes still available,
 * header keys and values, and the URL; responses count the result array and headers. Any exception
 * is printed, and the sum reached so far is returned.
 */
package com.dianping.nvnetwork;

import java.io.InputStream;
import java.util.Map;

public class ReqRespSizeUtils {

    private static int calculateHeadersSize(Map<String, String> headers) {
        if (headers == null || headers.size() == 0) {
            return 0;
        }
        StringBuilder headerLength = new StringBuilder();
        for (String key : headers.keySet()) {
            headerLength.append(key).append(headers.get(key));
        }
        // Uses the platform default charset and counts only key and value characters, with no
        // separators; for example, a single header a to bc gives 3.
        return headerLength.toString().getBytes().length;
    }

    public static int requestSize(Request request) {
        if (request == null) {
            return 0;
        }
        int size = 0;
        try {
            InputStream is = request.input();
            if (is != null && is.markSupported()) {
                // Rewinds the stream to its mark so that a body already read is still counted; if
                // reset throws, the catch returns the size so far, which is 0 at this point.
                is.reset();
            }
            size += (is == null) ? 0 : is.available();
            size += calculateHeadersSize(request.headers());
            size += request.url().getBytes().length;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return size;
    }

    public static int responseSize(Response response) {
        if (response == null) {
            return 0;
        }
        int size = 0;
        try {
            size += (response.result() == null) ? 0 : response.result().length;
            size += calculateHeadersSize(response.headers());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return size;
    }

}
