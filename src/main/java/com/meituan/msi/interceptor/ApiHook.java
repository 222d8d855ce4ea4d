package com.meituan.msi.interceptor;

import com.meituan.msi.api.ApiRequest;

/**
 * The chain looks a hook up by API name and passes it to ApiCall.invoke. T is the response type
 * that afterCall may replace.
 */
public interface ApiHook<T> {
    /**
     * 即将执行
     *
     * @param apiRequest api 入参
     */
    void beforeCall(ApiRequest<?> apiRequest);

    /**
     * 执行完成
     *
     * @param apiRequest api 入参
     * @param response   实际的处理之后的响应数据
     * @return 返回给业务的数据，可做处理返回
     */
    T afterCall(ApiRequest<?> apiRequest, T response);

}
