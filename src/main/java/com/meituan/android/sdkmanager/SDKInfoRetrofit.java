/*
 * Holds one lazily built Retrofit client and turns a parameter map into a call for SDK info. Gson
 * parses the response into SDKInfoNetModel. getSdkInfo returns a Call that has not been run; the
 * caller must execute or enqueue it.
 */
package com.meituan.android.sdkmanager;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.squareup.okhttp.OkHttpClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SDKInfoRetrofit {

    private static final String BASE_URL = "http://sdk-info.example";

    private static SDKInfoRetrofit instance;

    private Retrofit retrofit;

    /**
     * Synchronized on the class, so concurrent first calls still build only one instance.
     */
    static synchronized SDKInfoRetrofit getInstance() {

        if (instance == null) {

            instance = new SDKInfoRetrofit();

        }

        return instance;

    }

    private SDKInfoRetrofit(){

        OkHttpClient okHttpClient = new OkHttpClient();
        // Redirects are not followed, so a redirect response is returned as is instead of being
        // fetched again at the new location.
        okHttpClient.setFollowRedirects(false);
        okHttpClient.setConnectTimeout(60L, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(60L, TimeUnit.SECONDS);

        OkHttpCallFactory okHttpCallFactory = OkHttpCallFactory.create(okHttpClient);

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callFactory(okHttpCallFactory)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }

    /**
     * Asks Retrofit for an SDKInfoService proxy on every call and hands parms to
     * getSDKManageResult unchanged.
     */
    public Call<SDKInfoNetModel> getSdkInfo(Map<String, Object> parms){

        return retrofit.create(SDKInfoService.class).getSDKManageResult(parms);
    }
}
