/*
 * One object plugs the same extra headers, query parameters and form-body fields into three HTTP
 * stacks: the nvnetwork Rx chain, the sankuai retrofit2 chain and OkHttp 2. The private
 * constructor leaves Builder as the only way to make one. Each add call writes into the shared
 * InjectedData, and each intercept overload hands its chain plus that data to InterceptorHandler.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import rx.Observable;

public final class Interceptor implements RxInterceptor,
        com.sankuai.meituan.retrofit2.Interceptor,
        com.squareup.okhttp.Interceptor {

    private InterceptorHandler.InjectedData data = new InterceptorHandler.InjectedData();

    private Interceptor() {
    }

    @Override
    public RawResponse intercept(com.sankuai.meituan.retrofit2.Interceptor.Chain chain) throws IOException {
        return InterceptorHandler.interceptMTRetrofit(chain, data);
    }

    @Override
    public Response intercept(com.squareup.okhttp.Interceptor.Chain chain) throws IOException {
        return InterceptorHandler.interceptOkHttp(chain, data);
    }

    @Override
    public Observable<com.dianping.nvnetwork.Response> intercept(RxChain chain) {
        return InterceptorHandler.interceptRx(chain, data);
    }

    public static class Builder {
        /**
         * The builder fills and returns this one instance, so calls made on the builder after
         * build() still change the returned interceptor's data.
         */
        Interceptor interceptor = new Interceptor();

        public Builder addHeader(String key, String value) {
            // Header adds go through InjectedData's formatting put. Queries and body fields are
            // stored unchanged, and a repeated key replaces the earlier value.
            interceptor.data.headers.put(key, value);
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            interceptor.data.headers.putAll(headers);
            return this;
        }


        public Builder addQuery(String key, String value) {
            interceptor.data.queries.put(key, value);
            return this;
        }


        public Builder addQueries(Map<String, String> queries) {
            interceptor.data.queries.putAll(queries);
            return this;
        }


        public Builder addBodyField(String key, String value) {
            interceptor.data.bodies.put(key, value);
            return this;
        }


        public Builder addBodyFields(Map<String, String> bodies) {
            interceptor.data.bodies.putAll(bodies);
            return this;
        }

        public Interceptor build() {
            return interceptor;
        }
    }
}
