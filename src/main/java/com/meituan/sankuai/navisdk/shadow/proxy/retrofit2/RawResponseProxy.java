/*
 * Wraps a Retrofit RawResponse so that InterceptorProxy implementations can read its body and
 * headers and return a changed response. Builder starts from an existing proxy's response,
 * replaces its body and yields a new proxy.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.InputStream;
import java.util.List;

/**
 * @see RawResponse
 */
@Keep
public final class RawResponseProxy {
    /**
     * Public because RetrofitProxy's interceptor adapter reads it directly to hand the response
     * back to Retrofit.
     */
    public RawResponse rawResponse;

    public RawResponseProxy(RawResponse rawResponse) {
        this.rawResponse = rawResponse;
    }

    public ResponseBody body() {
        return rawResponse.body();
    }

    public ResponseBody buildResponse(InputStream response) {
        // Starts from the current body's newBuilder and sets only the source; the new body is not
        // attached to this response until it is passed to Builder.body.
        return body().newBuilder().setSource(response).build();
    }

    @Nullable
    public List<HeaderProxy> headers() {
        return HeaderProxy.getHeaders(rawResponse);
    }

    @Keep
    public static final class Builder {
        private final RawResponse.Builder builder;

        public Builder(RawResponseProxy rawResponseProxy) {
            builder = new RawResponse.Builder(rawResponseProxy.rawResponse);
        }

        public Builder body(ResponseBody body) {
            builder.body(body);
            return this;
        }

        public RawResponseProxy build() {
            return new RawResponseProxy(builder.build());
        }
    }
}
