package com.meituan.android.common.horn2;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

/**
 * The sync server's call: the versions that the push channel announced are pulled as one JSON body.
 */
public interface IHorn3Service {

    @POST
    Call<ResponseBody> mergePull(@Url String url, @Body RequestBody body);
}
