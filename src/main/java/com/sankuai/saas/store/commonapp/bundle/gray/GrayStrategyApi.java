/*
 * Declares the Retrofit GET call that fetches gray release set names as a String array, filtered
 * by poi, user, tenant and app type query parameters.
 */
package com.sankuai.saas.store.commonapp.bundle.gray;

import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

import rx.Observable;

public interface GrayStrategyApi {


    @GET( "/api/tenant/reco/grayrelease/querylitesetname")
    Observable<String[]> fetchGrayStrategy(
            @Query("poiId") String poiId,
            @Query("userId") String userId,
            @Query("tenantId") String tenantId,
            @Query("appType") int appType
    );
}
