/*
 * Mutable holder for one outgoing request: URL, type code, body, headers, timeouts, and an
 * optional base URL with extra headers. ServerInterceptor maps type codes 0 to 3 to GET, POST, PUT
 * and DELETE. It sends to baseUrl when that is set and then merges extraHeaders into headers.
 * HttpCall replaces timeouts of zero or less with the client's.
 */
package com.sankuai.xm.network.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class NetRequest {

    private String url;
    /**
     * Type code read by ServerInterceptor: 0 GET, 1 POST, 2 PUT, 3 DELETE; other codes match no
     * case.
     */
    private int requestType;
    private String body;
    private Map<String, String> headers;
    private boolean useCache;
    /**
     * Zero or less means the client's timeout is used at execute time.
     */
    private long readTimeout;
    private long connectTimeout;
    /**
     * ServerInterceptor does not read this field; it picks the verb from requestType.
     */
    private String method;
    private Map<String, String> extraHeaders;
    private String baseUrl;

    /**
     * Reads the stream to its end in 512-byte chunks and decodes the bytes with the platform
     * default charset; a null stream clears the body.
     */
    public void readBody(InputStream inputStream) {
        if (inputStream == null) {
            body = null;
            return;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(512);
        byte[] data = new byte[512];
        int count = 0;
        try {
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
            // The body is set only after a full read, so on an IOException the previous body
            // stays.
            body = new String(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Only the buffer is closed here; the input stream is left open for the caller.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public String getBody() {
        return body;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getRequestType() {
        return requestType;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Stored as given; ServerInterceptor may putAll extraHeaders into this same map.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
