/*
 * Static HTTP helpers for DELETE, GET, POST and PUT calls that exchange JSON text. Each method
 * opens a connection through configureConnection, records the request headers, and reads the
 * status code, the response headers and the body text via readResponse. It then fills a Result
 * whose status is 0 for 200, 201 or 204 and 1 otherwise, putting the text in body or errorMessage
 * to match. POST and PUT also write a body through an output-stream callback. Every method
 * disconnects in finally and lets exceptions reach the caller.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.text.TextUtils;

import com.sankuai.xm.base.util.CountInputStream;
import com.sankuai.xm.log.MLog;
import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpManager;
import com.sankuai.xm.network.http.OutputStreamCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpRequest {
    /**
     * Outcome of one call. status is 0 on success and 1 on failure and starts at failure, so a
     * Result that is never completed reads as failed. statusCode holds 200 until the real code is
     * set.
     */
    public static class Result {
        static final int STATUS_SUCCESS = 0;
        static final int STATUS_FAILURE = 1;
        private int status = 1;
        private String errorMessage = "";
        private int statusCode = 200;
        private String body = "";
        private Map<String, List<String>> responseHeaders = new HashMap<>();
        private Map<String, List<String>> requestHeaders = new HashMap<>();
        /**
         * Bytes read from the raw response stream before any gzip decoding.
         */
        private long bytesRead = 0L;

        public String getErrorMessage() {
            return this.errorMessage;
        }

        public long getBytesRead() {
            return this.bytesRead;
        }

        public Map<String, List<String>> getRequestHeaders() {
            return this.requestHeaders;
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        public Map<String, List<String>> getResponseHeaders() {
            return this.responseHeaders;
        }

        public String getBody() {
            return this.body;
        }

        public int getStatus() {
            return this.status;
        }

        public boolean isSuccess() {
            return this.status == 0;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setBytesRead(long bytesRead) {
            this.bytesRead = bytesRead;
        }

        public void setRequestHeaders(Map<String, List<String>> requestHeaders) {
            this.requestHeaders = requestHeaders;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
            this.responseHeaders = responseHeaders;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Sends a DELETE with no body. An exception from connecting or reading reaches the caller
     * after the connection has been disconnected.
     */
    public static Result delete(String url, Map<String, String> headers, int connectionTimeout, int readTimeout) throws Exception {
        Result result = new Result();

        HttpConnection urlConn = null;
        try {
            urlConn = configureConnection(url, headers, connectionTimeout, readTimeout);
            urlConn.setRequestMethod("DELETE");
            // Captured after configureConnection has set both the default headers and the caller's
            // headers.
            result.setRequestHeaders(urlConn.getRequestProperties());
            int responseCode = urlConn.getResponseCode();
            result.setStatusCode(responseCode);
            result.setResponseHeaders(urlConn.getHeaderFields());
            StringBuilder buf = new StringBuilder();
            buf.append(readResponse(urlConn, result));
            // Only 200, 201 and 204 count as success. For example, a 404 gives status 1 with the
            // response text in errorMessage and body left as "".
            if (responseCode != 200 && responseCode != 201 && responseCode != 204) {
                result.setStatus(1);
                result.setErrorMessage(buf.toString());
            } else {
                result.setStatus(0);
                result.setBody(buf.toString());
            }
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }

        }

        return result;
    }

    /**
     * Same steps as delete, with the GET method.
     */
    public static Result get(String url, Map<String, String> headers, int connectionTimeout, int readTimeout) throws Exception {
        Result result = new Result();

        HttpConnection urlConn = null;
        try {
            urlConn = configureConnection(url, headers, connectionTimeout, readTimeout);
            urlConn.setRequestMethod("GET");
            result.setRequestHeaders(urlConn.getRequestProperties());
            int responseCode = urlConn.getResponseCode();
            result.setStatusCode(responseCode);
            result.setResponseHeaders(urlConn.getHeaderFields());
            StringBuilder buf = new StringBuilder();
            buf.append(readResponse(urlConn, result));

            if (responseCode != 200 && responseCode != 201 && responseCode != 204) {
                result.setStatus(1);
                result.setErrorMessage(buf.toString());
            } else {
                result.setStatus(0);
                result.setBody(buf.toString());
            }
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return result;
    }

    public static Result post(String url, String jsonBody, Map<String, String> headers, int connectionTimeout, int readTimeout) throws Exception {
        Result result = new Result();

        HttpConnection urlConn = null;
        try {
            // The length and the written bytes both come from jsonBody.getBytes(), so
            // Content-Length matches what the callback writes. A null or empty body sends 0 bytes
            // with Content-Length 0.
            int contentLength = TextUtils.isEmpty(jsonBody) ? 0 : jsonBody.getBytes().length;
            urlConn = configureConnection(url, headers, connectionTimeout, readTimeout);
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Content-Length", contentLength + "");
            // Captured after Content-Length is set, so that header appears in the recorded request
            // headers.
            result.setRequestHeaders(urlConn.getRequestProperties());
            final byte[] data = TextUtils.isEmpty(jsonBody) ? new byte[0] : jsonBody.getBytes();
            // A write failure inside the callback is only logged and does not propagate, so the
            // method still goes on to read the response code.
            urlConn.setOutputStreamCallback(new OutputStreamCallback() {
                @Override
                public void writeTo(OutputStream out) {
                    try {
                        out.write(data);
                        out.flush();
                    } catch (Exception e) {
                        MLog.d("HttpRequest", e);
                    }

                }
            });
            int responseCode = urlConn.getResponseCode();
            result.setStatusCode(responseCode);
            result.setResponseHeaders(urlConn.getHeaderFields());
            StringBuilder buf = new StringBuilder();
            buf.append(readResponse(urlConn, result));

            if (responseCode != 200 && responseCode != 201 && responseCode != 204) {
                result.setStatus(1);
                result.setErrorMessage(buf.toString());
            } else {
                result.setStatus(0);
                result.setBody(buf.toString());
            }
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return result;
    }

    /**
     * Same as post except for the PUT method and that write errors are printed to the stack trace
     * instead of logged.
     */
    public static Result put(String url, String jsonBody, Map<String, String> headers, int connectionTimeout, int readTimeout) throws Exception {
        Result result = new Result();

        HttpConnection urlConn = null;
        try {
            int contentLength = TextUtils.isEmpty(jsonBody) ? 0 : jsonBody.getBytes().length;
            urlConn = configureConnection(url, headers, connectionTimeout, readTimeout);
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("PUT");
            urlConn.setRequestProperty("Content-Length", contentLength + "");
            result.setRequestHeaders(urlConn.getRequestProperties());
            final byte[] data = TextUtils.isEmpty(jsonBody) ? new byte[0] : jsonBody.getBytes();
            urlConn.setOutputStreamCallback(new OutputStreamCallback() {
                @Override
                public void writeTo(OutputStream out) {
                    try {
                        out.write(data);
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            int responseCode = urlConn.getResponseCode();
            result.setStatusCode(responseCode);
            result.setResponseHeaders(urlConn.getHeaderFields());
            StringBuilder buf = new StringBuilder();
            buf.append(readResponse(urlConn, result));

            if (responseCode != 200 && responseCode != 201 && responseCode != 204) {
                result.setStatus(1);
                result.setErrorMessage(buf.toString());
            } else {
                result.setStatus(0);
                result.setBody(buf.toString());
            }
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads the whole response as text. When getInputStream returns null, the connection's
     * getResponseBody is used instead, or "" if that is null too, and bytesRead is left unchanged.
     * Otherwise the raw stream is wrapped in a CountInputStream beneath any GZIPInputStream, so
     * the count reflects the bytes received rather than the decoded size.
     */
    private static String readResponse(HttpConnection urlConn, Result result) throws Exception {
        CountInputStream countInput = null;
        InputStream input = null;
        InputStream is = null;
        try {
            is = urlConn.getInputStream();
            if (is == null) {
                if (urlConn.getResponseBody() != null) {
                    return urlConn.getResponseBody().toString();
                } else {
                    return "";
                }
            }
            countInput = new CountInputStream(is);
            // Decompresses only when Content-Encoding is gzip, which matches the Accept-Encoding:
            // gzip header that configureConnection sends.
            if ("gzip".equalsIgnoreCase(urlConn.getHeaderField("Content-Encoding"))) {
                input = new GZIPInputStream(countInput);
            } else {
                input = countInput;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder responseBuilder = new StringBuilder();
            String line = null;
            // readLine drops line terminators, so a body "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }
            // Set only after the whole body has been read; an exception while reading leaves
            // bytesRead at its earlier value.
            result.setBytesRead(countInput.getCount());
            return responseBuilder.toString();
        } finally {
            // Each of the three stream layers is closed in finally, whether reading succeeds or
            // throws.
            if (is != null) {
                is.close();
            }
            if (input != null) {
                input.close();
            }
            if (countInput != null) {
                countInput.close();
            }
        }
    }

    /**
     * Applies the timeouts and the default headers for a JSON request that accepts gzip, then the
     * caller's headers. Because the caller's headers are set after the defaults, an entry such as
     * Content-Type from the caller is applied last.
     */
    private static HttpConnection configureConnection(String url, Map<String, String> headers, int connectionTimeout, int readTimeout) throws Exception {
        HttpConnection urlConn = createConnection(url);
        urlConn.setConnectTimeout(connectionTimeout);
        urlConn.setReadTimeout(readTimeout);
        urlConn.setRequestProperty("Accept-Charset", "UTF-8");
        urlConn.setRequestProperty("Content-Type", "application/json");
        urlConn.setRequestProperty("Connection", "Keep-Alive");
        urlConn.setRequestProperty("Accept-Encoding", "gzip");
        if (headers != null) {
            for (String headerKey : headers.keySet()) {
                urlConn.setRequestProperty(headerKey, headers.get(headerKey));
            }
        }
        return urlConn;
    }

    /**
     * Connections come from HttpManager.openConnection, not from opening a URL directly.
     */
    private static HttpConnection createConnection(String url) throws Exception {
        return HttpManager.openConnection(url);
    }
}
