/*
 * Retrofit endpoints for the safety service: a batch location upload and an SDK event report, each
 * taking a prebuilt request body and emitting the response as a string.
 */
package com.sankuai.saas.foundation.navi.safety.api;

import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

public interface NaviSafetyApi {

    /**
     * 离线数据上报 (批量接口)
     */
    @POST("/api/v1/qnh-fulfill/user/location/record")
    Observable<String> locationReport(@Body RequestBody request);

    /**
     * 导航SDK事件上报
     */
    @POST("/api/v1/qnh-fulfill/security/report")
    Observable<String> report(@Body RequestBody request);
}
