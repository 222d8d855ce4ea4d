/*
 * Editable view of a library Request for interceptors. The constructor copies the URL and method,
 * flattens the headers into a map, and gathers query parameters and form fields into one params
 * map. Any body is exposed through a delegating IRequestBody. Interceptors edit the maps directly,
 * and MapFoundationChain turns them back into a Request. MapFoundationRequestBody carries the
 * bodies made through IRequest.RequestBodyBuilder.
 */
package com.sankuai.meituan.mapfoundation.starship;

import android.net.Uri;

import com.sankuai.meituan.retrofit2.FormBody;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MapFoundationRequest implements IRequest {
    IRequestBody body;
    Map<String, String> headers;
    Map<String, String> params;
    String method;
    String url;
    public MapFoundationRequest(Request request) {
        this.url = request.url();
        this.method = request.method();
        headers = new HashMap<>();
        // Headers are keyed by h.getName(), so a repeated key keeps only its last value.
        if (request.headers() != null) {
            for (Header h : request.headers()) {
                headers.put(h.getName(), h.getValue());
            }
        }
        params = new HashMap<>();
        Uri uri = Uri.parse(request.url());
        // Each name maps to uri.getQueryParameter(k), which yields the first value, so a=1&a=2
        // gives a=1.
        Set<String> ps = uri.getQueryParameterNames();
        if (ps != null && !ps.isEmpty()) {
            for (String k : ps) {
                params.put(k, uri.getQueryParameter(k));
            }

        }

        // Form fields are added after query parameters, so a form field overrides a query
        // parameter of the same name. Because MapFoundationChain appends all params to the URL,
        // form fields also end up in the rebuilt query.
        if (request.body() instanceof FormBody) {
            FormBody b = (FormBody) request.body();
            for (int i = 0; i < b.size(); i++) {
                params.put(b.name(i), b.value(i));
            }
        }

        // The wrapper calls request.body() on every use. It keeps any body, a FormBody included,
        // so those bytes are still written when MapFoundationChain rebuilds the request.
        if (request.body() != null) {
            body = new IRequestBody() {
                @Override
                public void writeTo(OutputStream outputStream) throws IOException {
                    request.body().writeTo(outputStream);
                }

                @Override
                public String contentType() {
                    return request.body().contentType();
                }

                @Override
                public long contentLength() {
                    return request.body().contentLength();
                }
            };
        }
    }

    @Override
    public IRequestBody body() { return body; }

    @Override
    public Map<String, String> getHeaders() { return headers; }

    @Override
    public Map<String, String> getParams() { return params; }

    @Override
    public String method() { return method; }

    @Override
    public String url() { return url; }

    static class MapFoundationRequestBody implements IRequestBody {
        RequestBody body;

        public MapFoundationRequestBody(String contentType, File file) {
            body = com.sankuai.meituan.retrofit2.RequestBodyBuilder.build(file, contentType);
        }

        public MapFoundationRequestBody(String contentType, byte[] bytes) {
            body = com.sankuai.meituan.retrofit2.RequestBodyBuilder.build(bytes, contentType);
        }

        /**
         * Package-level access to the wrapped library body.
         */
        RequestBody getBody() { return body; }
        @Override
        public void writeTo(OutputStream outputStream) throws IOException {
            body.writeTo(outputStream);
        }

        @Override
        public String contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }
    }

}
