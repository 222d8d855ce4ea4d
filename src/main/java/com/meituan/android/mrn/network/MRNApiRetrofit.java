package com.meituan.android.mrn.network;

import android.content.Context;

import com.meituan.android.mrn.config.RawCallProvider;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.util.List;

/**
 * The Retrofit client of MRN's API calls under one url root, on MRN's call factory, through the
 * interceptors MRNApiRetrofitManager collects for its scope.
 */
public class MRNApiRetrofit {

    private final Retrofit retrofit;

    private MRNApiRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public static MRNApiRetrofit create(Context context, String urlRoot, List<Interceptor> interceptors) {
        return new MRNApiRetrofit(new Retrofit.Builder()
                .baseUrl(urlRoot)
                .callFactory(RawCallProvider.getCallFactory(context))
                .addInterceptors(interceptors)
                .build());
    }
}
