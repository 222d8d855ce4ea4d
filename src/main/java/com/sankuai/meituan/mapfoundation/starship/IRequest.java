/*
 * Describes an HTTP request as an Interceptor sees it: header and query maps, a method, a URL and
 * an optional body. RequestBodyBuilder makes bodies from a file or a byte array by wrapping the
 * library's RequestBodyBuilder in a MapFoundationRequestBody, behind the IRequestBody interface.
 */
package com.sankuai.meituan.mapfoundation.starship;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface IRequest {

    public static class RequestBodyBuilder {
        public static IRequest.IRequestBody fromFile(String contentType, File file) {
            return new MapFoundationRequest.MapFoundationRequestBody(contentType, file);
        }

        public static IRequest.IRequestBody fromBytes(String contentType, byte[] bytes) {
            return new MapFoundationRequest.MapFoundationRequestBody(contentType, bytes);
        }

    }

    public interface IRequestBody {
        void writeTo(OutputStream outputStream) throws IOException;
        String contentType();
        long contentLength();

    }

    /**
     * Null when the request has no body; MapFoundationChain then sets no body.
     */
    IRequest.IRequestBody body();
    Map<String, String> getHeaders();
    Map<String, String> getParams();
    String method();
    String url();



}
