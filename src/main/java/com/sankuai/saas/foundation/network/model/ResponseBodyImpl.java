/*
 * Adapts the underlying HTTP client's response body to this module's ResponseBody interface by
 * forwarding each call unchanged to the wrapped instance, so closing, streaming and string reading
 * behave as that instance does.
 */
package com.sankuai.saas.foundation.network.model;

import java.io.InputStream;

public final class ResponseBodyImpl implements ResponseBody {
    private final com.sankuai.meituan.retrofit2.ResponseBody responseBody;

    /**
     * The wrapped body is held for the adapter's whole lifetime, and calling close here closes it.
     */
    public ResponseBodyImpl(com.sankuai.meituan.retrofit2.ResponseBody responseBody) {
        this.responseBody = responseBody;
    }

    @Override
    public void close() {
        responseBody.close();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public String contentType() {
        return responseBody.contentType();
    }

    @Override
    public InputStream source() {
        return responseBody.source();
    }

    @Override
    public String string() {
        return responseBody.string();
    }
}
