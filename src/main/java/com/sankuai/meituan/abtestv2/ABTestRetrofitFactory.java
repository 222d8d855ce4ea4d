/*
 * Builds Retrofit instances from a base URL, an optional call factory and an optional Gson. A
 * missing call factory is replaced by one UrlConnection-based factory shared by all callers, and a
 * missing Gson by the converter's default.
 */
package com.sankuai.meituan.abtestv2;

import com.google.gson.Gson;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

class ABTestRetrofitFactory {
    /**
     * Created at most once under the class lock; volatile lets the unlocked first check see a
     * fully assigned value.
     */
    private static volatile RawCall.Factory rawCallFactory;
    private static RawCall.Factory getDefaultCallFactory() {
        if(rawCallFactory == null){
            synchronized (ABTestRetrofitFactory.class) {
                if(rawCallFactory==null){
                    rawCallFactory = UrlConnectionCallFactory.create();
                }
            }
        }
        return rawCallFactory;
    }

    static Retrofit createRetrofit(RawCall.Factory rawCallFactory, String host, Gson gson)throws NullPointerException {
        return new Retrofit.Builder()
                .baseUrl(host)
                .callFactory(rawCallFactory == null ? getDefaultCallFactory() : rawCallFactory)
                .addConverterFactory(gson == null? GsonConverterFactory.create():GsonConverterFactory.create(gson))
                .build();
    }



}
