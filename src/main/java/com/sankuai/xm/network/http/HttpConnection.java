// The IM SDK HTTP layer's connection: a java.net.HttpURLConnection whose request body is written by a callback when the response is first asked for.
package com.sankuai.xm.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Wraps one HttpURLConnection and holds the request body back as a callback. Headers, timeouts and
 * streaming mode must be set before getResponseCode or getInputStream starts the exchange.
 */
public class HttpConnection {

    private final HttpURLConnection connection;
    private OutputStreamCallback outputStreamCallback;
    /**
     * Set once the body step has run, so calling for both the status and the body stream writes
     * the body at most once.
     */
    private boolean bodySent;

    public HttpConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }

    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public Map<String, List<String>> getRequestProperties() {
        return connection.getRequestProperties();
    }

    public void setDoOutput(boolean doOutput) {
        connection.setDoOutput(doOutput);
    }

    public void setOutputStreamCallback(OutputStreamCallback callback) {
        this.outputStreamCallback = callback;
    }

    private void sendBody() throws IOException {
        if (bodySent) {
            return;
        }
        // The flag is set before writing, so a write that throws is not tried again; a later call
        // goes straight to the connection.
        bodySent = true;
        // Without a callback no output stream is opened, and the request goes out with no body.
        if (outputStreamCallback != null) {
            OutputStream out = connection.getOutputStream();
            try {
                outputStreamCallback.writeTo(out);
            } finally {
                // Closing in finally ends the body even when the callback throws, before any
                // response is read.
                out.close();
            }
        }
    }

    public int getResponseCode() throws IOException {
        sendBody();
        return connection.getResponseCode();
    }

    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    /** The response body stream; for an error status the error body, or null when there is none. */
    public InputStream getInputStream() throws IOException {
        sendBody();
        try {
            // HttpURLConnection throws an IOException here for a status of 400 or above, and the
            // error stream then gives that body instead.
            return connection.getInputStream();
        } catch (IOException e) {
            return connection.getErrorStream();
        }
    }

    /** The server's status text, for a response that has no body stream. */
    public Object getResponseBody() throws IOException {
        return connection.getResponseMessage();
    }

    public void disconnect() {
        connection.disconnect();
    }

    public void addHeader(String key, String value) {
        connection.addRequestProperty(key, value);
    }

    public void setHeader(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public java.net.URL getUrl() {
        return connection.getURL();
    }

    public String getHost() {
        return connection.getURL().getHost();
    }

    public int getContentLength() {
        return connection.getContentLength();
    }

    /** 0: the body streams with the length of the request's Content-length header; else chunked. */
    public void setStreamingMode(int mode) {
        // Read from the request properties, so the Content-length header must already be set for
        // fixed-length mode to be chosen.
        String length = connection.getRequestProperty("Content-length");
        if (mode == 0 && length != null) {
            // parseLong throws NumberFormatException when the header is not a whole number, and
            // HttpURLConnection takes a streaming mode only before it connects.
            connection.setFixedLengthStreamingMode(Long.parseLong(length));
        } else {
            // A chunk length of 0 lets HttpURLConnection pick its default chunk size.
            connection.setChunkedStreamingMode(0);
        }
    }

    public void writeBody(OutputStreamCallback callback) {
        setOutputStreamCallback(callback);
    }

    public long getRequestHeaderSize() {
        return headersSize(connection.getRequestProperties());
    }

    public long getResponseHeaderSize() {
        return headersSize(connection.getHeaderFields());
    }

    /**
     * Sums the characters of every key and value, skipping nulls and counting no separators or
     * line ends; for example {"Host": ["a.bc"]} gives 4 + 4 = 8. In the response map the null key
     * of the status line adds only its value.
     */
    private static long headersSize(Map<String, List<String>> headers) {
        long size = 0;
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            size += entry.getKey() == null ? 0 : entry.getKey().length();
            for (String value : entry.getValue()) {
                size += value == null ? 0 : value.length();
            }
        }
        return size;
    }
}
