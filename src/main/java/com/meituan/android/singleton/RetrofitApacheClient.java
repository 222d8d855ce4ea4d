/*
 * Adapts Apache HttpClient's execute calls to a retrofit raw call factory. doExecute rebuilds each
 * Apache request as a retrofit Request with an absolute url, the copied headers and a body read
 * into memory. It runs that request synchronously through the factory given at construction. It
 * then wraps the raw response back into an Apache response whose entity streams the retrofit body.
 * Closing that response closes the retrofit body, while closing the client does nothing and the
 * client reports no connection manager.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An Apache HttpClient that sends each request through one of the app's raw call factories.
 */
public class RetrofitApacheClient extends CloseableHttpClient {

    private final RawCall.Factory callFactory;
    private final HttpParams params = new BasicHttpParams();

    public RetrofitApacheClient(RawCall.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        String url = request.getRequestLine().getUri();
        if (request instanceof HttpUriRequest && ((HttpUriRequest) request).getURI().isAbsolute()) {
            url = ((HttpUriRequest) request).getURI().toString();
        } else if (target != null) {
            url = target.toURI() + url;
        }
        // Headers are copied in their order, repeated names kept.
        List<Header> headers = new ArrayList<>();
        for (org.apache.http.Header header : request.getAllHeaders()) {
            headers.add(new Header(header.getName(), header.getValue()));
        }
        RequestBody body = null;
        if (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            // The whole entity is read into memory so the body can report an exact length and
            // write the same bytes on every writeTo; a streamed entity is used up here.
            final byte[] bytes = EntityUtils.toByteArray(entity);
            final String contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
            body = new RequestBody() {
                @Override
                public String contentType() {
                    return contentType;
                }

                @Override
                public long contentLength() {
                    return bytes.length;
                }

                @Override
                public void writeTo(OutputStream out) throws IOException {
                    out.write(bytes);
                }
            };
        }
        // The call runs on the calling thread, and any exception from building or executing it
        // leaves doExecute unchanged.
        RawResponse raw = callFactory.get(new Request(url, request.getRequestLine().getMethod(), headers, body)).execute();
        final ResponseBody responseBody = raw.body();
        Response response = new Response(raw.code(), raw.reason(), responseBody);
        if (raw.headers() != null) {
            for (Header header : raw.headers()) {
                response.addHeader(header.getName(), header.getValue());
            }
        }
        if (responseBody != null) {
            // The entity streams the body instead of copying it, so the body stays open until the
            // caller reads it or closes the response.
            InputStreamEntity entity = new InputStreamEntity(responseBody.source(), responseBody.contentLength());
            entity.setContentType(responseBody.contentType());
            response.setEntity(entity);
        }
        return response;
    }

    /**
     * Nothing to release: the client holds only the factory and its params.
     */
    @Override
    public void close() {
    }

    @Override
    public HttpParams getParams() {
        return params;
    }

    /**
     * Callers asking for a connection manager get null.
     */
    @Override
    public ClientConnectionManager getConnectionManager() {
        return null;
    }

    private static class Response extends BasicHttpResponse implements CloseableHttpResponse {
        private final ResponseBody body;

        Response(int code, String reason, ResponseBody body) {
            super(HttpVersion.HTTP_1_1, code, reason);
            this.body = body;
        }

        /**
         * Closing the response is what releases the retrofit body; with no body it does nothing.
         */
        @Override
        public void close() throws IOException {
            if (body != null) {
                body.close();
            }
        }
    }
}
