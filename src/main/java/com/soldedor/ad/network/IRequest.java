/*
 * Describes an outgoing HTTP request independently of the transport; MidasHttpClient.buildRequest
 * reads its headers, URL, body and media type to build an OkHttp request.
 */
package com.soldedor.ad.network;

import java.io.InputStream;
import java.util.Map;

public interface IRequest {
    int getTimeout();

    String[] getHeaderNames();

    void setMethod(String method);

    String getBody();

    InputStream getBodyStream();

    String getEncoding();

    boolean isStreaming();

    Map<String, Object> getHeaders();

    String getMethod();

    String getUrl();

    String getMediaType();

    void setBodyStream(InputStream is);

    void setBody(String body);

    void setUrl(String url);
}
