/*
 * Builds the HTTP client for the guidance endpoint. It picks the test or online host from a stored
 * boolean setting, converts responses to plain strings, and adds an interceptor built from the
 * context that supplies extra request parameters.
 */
package com.meituan.sankuai.navisdk_ui.guide.destguidance;

import android.content.Context;

import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk_ui.map.aoi.converter.StringConverterFactory;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

public class RetrofitDestGuidanceService {
    public static final String BASE_URL_ONLINE = "https://guide-service.example/";
    public static final String BASE_URL_TEST = "http://guide-service-test.example/";
    private final Retrofit retrofit;

    public RetrofitDestGuidanceService(Context context) {
        String baseUrl;
        // Read only once, at construction; a changed setting takes effect only for a newly built
        // service.
        if(SettingStorage.getBooleanSetting("dest_guidance_test_host", false)){
            baseUrl = BASE_URL_TEST;
        }else {
            baseUrl = BASE_URL_ONLINE;
        }

        this.retrofit = new RetrofitProxy.Builder().baseUrl(baseUrl)
                .addConverterFactory(StringConverterFactory.create())
                .addInterceptor(new GetRequestParamsInterceptor(context))
                .callRetrofitFactory()
                .build();
    }

    /**
     * 获取末端指引文案信息
     */
    public DestGuidanceApi getDestGuidanceApi() {
        // Builds a new API proxy on each call; the controller calls this once per request.
        return retrofit.create(DestGuidanceApi.class);
    }

    /**
     * One GET whose query keys are "mid", "midEncrypt" and "mapsource", filled from the point id,
     * the encrypted id and the controller's map source.
     */
    interface DestGuidanceApi {
        @GET("mapchannel/find_shop_guide_poi")
        Call<String> getDestGuidance(@Query("mid") String mid,
                                     @Query("midEncrypt") String encrypt,
                                     @Query("mapsource") String mapSource
        );
    }
}
