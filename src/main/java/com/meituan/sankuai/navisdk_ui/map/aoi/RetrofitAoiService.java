/*
 * Builds the Retrofit client for the AOI service and declares its single GET endpoint. The base
 * URL is chosen once at construction from the stored boolean setting aoi_test_host, which defaults
 * to false and so to the production host. Responses are read as plain strings, and
 * GetRequestParamsInterceptor appends the shared query parameters. AoiController calls
 * createAoiApi for each request.
 */
package com.meituan.sankuai.navisdk_ui.map.aoi;

import android.content.Context;

import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk_ui.map.aoi.converter.StringConverterFactory;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

public class RetrofitAoiService {
    public static final String TEST_BASE_URL = "http://aoi-test.example/";
    public static final String PROD_BASE_URL = "https://aoi-prod.example/";
    private final Retrofit retrofit;

    public RetrofitAoiService(Context context) {
        // The host setting is read only here, so changing it later does not affect an existing
        // instance.
        retrofit = new RetrofitProxy.Builder()
                .baseUrl(SettingStorage.getBooleanSetting("aoi_test_host", false)
                                ? TEST_BASE_URL
                                : PROD_BASE_URL
                )
                .addConverterFactory(StringConverterFactory.create())
                .addInterceptor(new GetRequestParamsInterceptor(context))
                .callRetrofitFactory()
                .build();
    }

    /**
     * Each call asks Retrofit for a new implementation of the interface.
     */
    public AOIApi createAoiApi() {
        return retrofit.create(AOIApi.class);
    }

    /**
     * Every argument becomes a query parameter of the same name on mapchannel/dynamic_aoi,
     * resolved against the base URL. The interceptor then appends the common parameters.
     */
    interface AOIApi {
        /**
         * 获取终点AOI动态图层数据
         *
         * @param mid          mid
         * @param midEncrypt   midEncrypt
         * @param longitude    longitude
         * @param latitude     latitude
         * @param carPark      carPark
         * @param key          key
         * @param carParkHidden 是否移除停车场
         * @param doorHidden   是否移除出入口
         * @return 回复结果
         */
        @GET(value = "mapchannel/dynamic_aoi")
        Call<String> getAoi(
                @Query(value = "mid") String mid,
                @Query(value = "midEncrypt") String midEncrypt,
                @Query(value = "longitude") String longitude,
                @Query(value = "latitude") String latitude,
                @Query(value = "carPark") int carPark,
                @Query(value = "key") String key,
                @Query(value = "carParkHidden") int carParkHidden,
                @Query(value = "doorHidden") int doorHidden
        );
    }

}
