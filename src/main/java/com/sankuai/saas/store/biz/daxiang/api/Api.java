/*
 * Declares three JSON POST calls, each returning an RxJava Observable of the decoded reply.
 */
package com.sankuai.saas.store.biz.daxiang.api;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

public interface Api {

    /**
     * The reply wraps one latestOrder, not a list.
     */
    @Headers("content-type:application/json")
    @POST("/pieapi/order/queryLatestOrder")
    Observable<OrderInfoResult> fetchOrderInfo(@Body ImUserInfo imUserInfo);

    @Headers("content-type:application/json")
    @POST("/storemanagement/employee/device/genWmPoiXmAccount")
    Observable<ImAccount> getWmPoiXmAccount(@Body ImMultiDeviceBody body);

    /**
     * Shares its body type with the call above, and the reply is typed only as Object.
     */
    @Headers("content-type:application/json")
    @POST("/storemanagement/employee/device/reportDeviceToWm")
    Observable<Object> reportDeviceToWm(@Body ImMultiDeviceBody body);
}
