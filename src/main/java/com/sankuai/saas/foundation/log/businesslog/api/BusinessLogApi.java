/*
 * Declares the HTTP endpoints for business log reporting: one log sent as query parameters, a
 * batch sent as a request body, and an add-or-update of app user info, each returned as an RxJava
 * Observable.
 */
package com.sankuai.saas.foundation.log.businesslog.api;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.saas.foundation.log.businesslog.model.BusinessLogGroup;
import com.sankuai.saas.foundation.log.model.BusinessAppUserInfo;

import java.util.Map;

import rx.Observable;

public interface BusinessLogApi {

    /**
     * Expects a flat map of query parameters, such as the one BusinessLog.toQueryMap builds.
     */
    @GET("/metrics/app/v1/report")
    Observable<String> report(@QueryMap Map<String, Object> map);

    @POST("/metrics/app/v1/report-batch")
    Observable<String> report(@Body BusinessLogGroup message);

    @POST("/metrics/pc-client-user-info/add-or-update")
    Observable<Object> updateAppInfo(@Body BusinessAppUserInfo message);
}
