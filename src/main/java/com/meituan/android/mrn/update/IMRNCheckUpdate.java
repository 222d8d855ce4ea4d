/*
 * Declares the two update endpoints as Retrofit-style POST calls that return RxJava Observables.
 * checkUpdate posts an MRNCheckUpdateRequest to config/mrn/checkListV4 with a ci query value and
 * the common query parameters, and sends the post-fail-over:true header. getSingle posts a
 * GetSingleRequest to config/mrn/getSingle with the same common parameters.
 */
package com.meituan.android.mrn.update;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

import rx.Observable;

public interface IMRNCheckUpdate {
    @Headers("post-fail-over:true")
    @POST("config/mrn/checkListV4")
    Observable<MRNCheckUpdateResponse> checkUpdate(@Query("ci") long ci,
                                                   @QueryMap Map<String, String> commonParams,
                                                   @Body MRNCheckUpdateRequest body);

    @POST("config/mrn/getSingle")
    Observable<GetSingleResponse> getSingle(@QueryMap Map<String, String> commonParams,
                                            @Body GetSingleRequest body);
}
