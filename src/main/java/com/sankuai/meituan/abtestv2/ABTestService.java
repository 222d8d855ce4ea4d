/*
 * Declares three GET calls for the retrofit library: each path is appended to the base URL, and
 * each annotated argument becomes a query parameter of that name; a returned Call sends nothing
 * until it is executed or enqueued.
 */
package com.sankuai.meituan.abtestv2;

import com.sankuai.meituan.abtestv2.mode.ABTestResponseBody;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * The strategy server's API, relative to the base URL that ABTestRetrofit gives.
 */
interface ABTestService {

    @GET("strategies")
    Call<ABTestResponseBody> getAllStrategys(@Query("platform") String platform, @Query("uuid") String uuid,
            @Query("cityId") String cityId, @Query("version") String version);

    /**
     * strategies is sent as a single string, so a caller wanting several must join them into it.
     */
    @GET("strategies/client")
    Call<ABTestResponseBody> getStrategiesByClient(@Query("platform") String platform, @Query("uuid") String uuid,
            @Query("appName") String appName, @Query("cityId") String cityId, @Query("version") String version,
            @Query("strategies") String strategies);

    @GET("arena/strategies")
    Call<ABTestResponseBody> getStrategiesFromArena(@Query("platform") String platform, @Query("uuid") String uuid,
            @Query("appName") String appName, @Query("cityId") String cityId, @Query("version") String version,
            @Query("all") boolean all);
}
