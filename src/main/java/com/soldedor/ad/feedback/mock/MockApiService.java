/*
 * Declares the single POST endpoint that MockReportApi turns into a Retrofit proxy; the request
 * body is serialized to JSON, the count and post id go into the query string, and caller headers
 * are added per call.
 */
package com.soldedor.ad.feedback.mock;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import java.util.Map;

import rx.Observable;

public interface MockApiService {
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/dd/api/v1/adlog")
    Observable<ResponseBody> uploadLog(@Body MockRequestData requestData, @Query("dataCount") int dataCount, @Query("post_id") String postId, @HeaderMap Map<String, String> headers);
}
