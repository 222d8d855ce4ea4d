package com.meituan.android.common.horn2;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

/**
 * The config server's fetch calls: one config by its path and query, or a batch of configs posted
 * as one JSON body.
 */
public interface HornService {

    @GET
    Call<ResponseBody> singleHorn(@Url String url, @HeaderMap Map<String, String> headers);

    @POST
    Call<ResponseBody> mergeHorn(@Url String url, @Body RequestBody body);
}
