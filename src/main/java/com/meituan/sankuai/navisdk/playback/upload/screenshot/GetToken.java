/*
 * Retrofit endpoint that fetches an upload token for the given storage bucket as a TokenItem.
 */
package com.meituan.sankuai.navisdk.playback.upload.screenshot;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

public interface GetToken {

    @GET("api/navi/task/token")
    Call<TokenItem> getToken(@Query("bucket") String bucket);
}
