/*
 * Declares the HTTP GET that fetches data for an app key and config string, sent as the appkey and
 * config query parameters.
 */
package com.meituan.phoenix.data;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

public interface PhoenixDataService {
    @GET("/sully/v2/native/api/getSourceCityCdnList")
    Call<PhoenixData> getPhoenixData(@Query("appkey") String appkey, @Query("config") String version);
}
