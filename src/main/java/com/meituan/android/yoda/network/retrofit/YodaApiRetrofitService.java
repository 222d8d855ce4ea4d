/*
 * Declares the verification server's Retrofit calls; each returns a Call of the raw response body
 * that has not been run yet, so the caller picks the thread, runs it and parses the body.
 */
package com.meituan.android.yoda.network.retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

/**
 * The verification server's API: a verification's page data, and each type's info and verify
 * steps under the page's action.
 */
public interface YodaApiRetrofitService {

    /**
     * The params map goes as a form-encoded body to the page-data path, resolved against the
     * client's base URL.
     */
    @FormUrlEncoded
    @POST("v2/ext_api/page_data")
    Call<ResponseBody> pageData(@FieldMap Map<String, String> params);

    /**
     * Action and step fill the path and type becomes the id query, e.g. action "a", step "verify",
     * type 4 gives v2/ext_api/a/verify?id=4.
     */
    @FormUrlEncoded
    @POST("v2/ext_api/{action}/{step}")
    Call<ResponseBody> post(@Path("action") String action, @Path("step") String step, @Query("id") int type,
                            @FieldMap Map<String, String> params);

    /**
     * The whole URL is given per call instead of a fixed path.
     */
    @GET
    Call<ResponseBody> get(@Url String url);
}
