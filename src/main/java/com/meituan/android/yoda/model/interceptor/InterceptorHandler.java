/*
 * Routes each HTTP stack to its own rewriter and defines the data they inject. Each intercept call
 * builds a fresh rewriter, because the rewriters keep the current request in fields, and a new one
 * per call keeps concurrent requests from sharing it.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.yoda.util.Utils;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public final class InterceptorHandler {

    private InterceptorHandler() {
    }

    static Response interceptOkHttp(com.squareup.okhttp.Interceptor.Chain chain, InjectedData data) throws IOException {
        return new OkHttpInterceptor().intercept(chain, data);
    }

    static RawResponse interceptMTRetrofit(com.sankuai.meituan.retrofit2.Interceptor.Chain chain, InjectedData data) throws IOException {
        return new MTRetrofitInterceptor().intercept(chain, data);
    }

    static Observable<com.dianping.nvnetwork.Response> interceptRx(RxInterceptor.RxChain chain, InjectedData data) {
        return new NVInterceptor().intercept(chain, data);
    }

    /**
     * Maps read by every rewriter. All three rewriters apply headers first, then queries, then
     * body fields.
     */
    static class InjectedData {
        /**
         * put reformats both the key and the value with Utils.formatHeader. putAll is routed
         * through put, so bulk additions get the same treatment.
         */
        HashMap<String, String> headers = new HashMap<String, String>() {
            @Override
            public String put(String key, String value) {
                key = Utils.formatHeader(key);
                value = Utils.formatHeader(value);
                return super.put(key, value);
            }

            @Override
            public void putAll(Map<? extends String, ? extends String> map) {
                for (Entry<? extends String, ? extends String> entry : map.entrySet()) {
                    this.put(entry.getKey(), entry.getValue());
                }
            }
        };
        HashMap<String, String> queries = new HashMap<>();
        HashMap<String, String> bodies = new HashMap<>();
    }
}
