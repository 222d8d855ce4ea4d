/*
 * Retrofit call that POSTs a JSON request for the weak-network strategy config, passing the store
 * id in a storeid header.
 */
package com.sankuai.saas.foundation.weaknet.strategy;

import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.saas.foundation.weaknet.strategy.module.StrategyConfig;

import rx.Observable;

public interface Api {
    /**
     * 获取策略
     */
    @Headers("content-type:application/json")
    @POST("/pickselect/shop/weaknet/config")
    Observable<StrategyConfig> fetchConfig(@Header("storeid") String storeid);
}
