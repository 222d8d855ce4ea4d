/*
 * Wraps a Retrofit client bound to one base URL. It uses the shared raw call factory, Gson
 * conversion and the RxJava call adapter, so service methods return Observables.
 */
package com.soldedor.ad.feedback.backup;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.Map;

import rx.Observable;

public class BackupReportApi {
    private final Retrofit retrofit;

    public BackupReportApi(String endpoint) {
        retrofit = new Retrofit.Builder()
                .callFactory(CallFactory.createCallFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(endpoint)
                .build();
    }

    /**
     * Builds the service proxy again on every call; the upload starts only when the returned
     * Observable is subscribed to.
     */
    public Observable<ResponseBody> uploadLog2(String logs, Map<String, String> headers) {
        return retrofit.create(BackApiService.class)
                .uploadLog(logs, headers);
    }

}
