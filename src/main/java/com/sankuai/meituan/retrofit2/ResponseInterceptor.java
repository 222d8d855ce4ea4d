package com.sankuai.meituan.retrofit2;

/**
 * Hook invoked with a call, its response and its callback.
 */
public interface ResponseInterceptor {

    /**
     * The rawResponse parameter is typed Response, not RawResponse.
     */
    boolean intercept(final Call call, final Response rawResponse, final Callback callback);
}
