package com.meituan.android.sdkmanager;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

/**
 * The SDK-management request of {@link SDKInfoRetrofit}: the given parameters posted as a JSON
 * body, answered with an {@link SDKInfoNetModel}.
 */
public interface SDKInfoService {

    @POST("sdk/manage")
    Call<SDKInfoNetModel> getSDKManageResult(@Body Map<String, Object> params);
}
