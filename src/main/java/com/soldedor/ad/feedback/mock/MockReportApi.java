/*
 * Wraps a Retrofit instance bound to one base URL so MockReporter can send log uploads as RxJava
 * Observables. The constructor fixes the call factory, Gson conversion and Rx call adapter, and
 * sendLog builds the service proxy and returns the call without sending it.
 */
package com.soldedor.ad.feedback.mock;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.Map;

import rx.Observable;

public class MockReportApi {
    private final Retrofit retrofit;

    public MockReportApi(String baseUrl) {
        retrofit = new Retrofit.Builder()
                .callFactory(CallFactory.createCallFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * A fresh proxy is created on every call; the returned Observable does nothing until
     * subscribed, so the caller picks the threads.
     */
    public Observable<ResponseBody> sendLog(MockRequestData requestData, int dataCount, String postId, Map<String, String> headers) {
        return retrofit.create(MockApiService.class).uploadLog(requestData, dataCount, postId, headers);
    }
}
