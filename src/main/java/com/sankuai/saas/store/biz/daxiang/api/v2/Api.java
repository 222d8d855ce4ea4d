/*
 * Declares v2 JSON calls that return RxJava Observables: three GETs fetch an account, store
 * channel info, or both, and one POST looks up customer profiles in a batch.
 */
package com.sankuai.saas.store.biz.daxiang.api.v2;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import rx.Observable;

public interface Api {

    /**
     * Every GET sends its argument as the entityId query parameter, whatever the parameter's name.
     */
    @Headers("content-type:application/json")
    @GET("/common/message/im/getImAccount")
    Observable<IMAccountResp> getImAccount(@Query("entityId") Long ignore);

    @Headers("content-type:application/json")
    @GET("/common/message/im/getImAccountWithPoiInfo")
    Observable<IMAccountWithPoiPubInfoResp> getImAccountWithPoiInfo(@Query("entityId") Long ignore);

    @Headers("content-type:application/json")
    @GET("/common/message/im/getPoiPubInfo")
    Observable<IMPoiPubInfoResp> getPoiPubInfo(@Query("entityId") Long ignore);

    /**
     * The request and the reply both hold lists, so one call serves many ids.
     */
    @Headers("content-type:application/json")
    @POST("/common/message/im/queryCUserInfo")
    Observable<CUsersInfoResp> queryCUserInfo(@Body CUsersInfoReq cUsersInfoReq);
}
