/*
 * Builds the Retrofit client for the building highlight endpoint. The base URL is picked once, at
 * construction, from a boolean setting. Responses are converted to raw strings, and each request
 * passes through an interceptor built from the given context.
 */
package com.meituan.sankuai.navisdk_ui.map.building;

import android.content.Context;

import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk_ui.map.aoi.GetRequestParamsInterceptor;
import com.meituan.sankuai.navisdk_ui.map.aoi.converter.StringConverterFactory;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

public class RetrofitBuildingService {

    public static final String PROD_BASE_URL = "https://prod.api.example/";

    private final Retrofit retrofit;
    public static final String STAGING_BASE_URL = "https://staging.api.example/";

    public static final String TEST_BASE_URL = "https://test.api.example/";

    /**
     * The setting is read only here, so switching hosts takes effect only when a new service is
     * built.
     */
    public RetrofitBuildingService(Context context) {
        retrofit = new RetrofitProxy.Builder()
                .baseUrl(SettingStorage.getBooleanSetting("building_highlight_test_host", false) ? STAGING_BASE_URL: PROD_BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addInterceptor(new GetRequestParamsInterceptor(context))
                .callRetrofitFactory()
                .build();
    }

    /**
     * Returns a new API proxy on every call; the controller calls it once per highlight request.
     */
    public BuildingApi getBuildingApi() {
        return retrofit.create(BuildingApi.class);
    }

    /**
     * One GET endpoint taking the plain POI id, its encrypted form and an id type as query
     * parameters, with the body returned as a string.
     */
    interface BuildingApi {
        @GET("mapchannel/poi_building")
        Call<String> getBuildingHighlight(@Query("poiId") String poiId, @Query("poiIdEncrypt") String poiIdEncrypt, @Query("idType") int idType);
    }
}
