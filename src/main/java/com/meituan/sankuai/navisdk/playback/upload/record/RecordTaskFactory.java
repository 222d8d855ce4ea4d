/*
 * Lazily builds one shared Retrofit client and one IPostRecordTask proxy on top of it, and exposes
 * postRecord to create record-post calls. postRecord goes through getRecordTaskApi, which calls
 * getRetrofit on first use, so the client always exists before the proxy is made. Both fields are
 * volatile and filled with double-checked locking, so concurrent first callers build each object
 * once.
 */
package com.meituan.sankuai.navisdk.playback.upload.record;

import com.meituan.sankuai.navisdk.infrastructure.request.ReportInterceptor;
import com.meituan.sankuai.navisdk.playback.upload.LogInterceptor;
import com.meituan.sankuai.navisdk.routeplan.dataservice.NvNetworkServiceSingleton;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;

public class RecordTaskFactory {

    private volatile static IPostRecordTask recordTaskApi;
    static volatile Retrofit retrofit;

    /**
     * Double-checked creation of the API proxy; it locks on the IPostRecordTask class object, a
     * different lock from the one getRetrofit takes.
     */
    private static IPostRecordTask getRecordTaskApi() {
        if (recordTaskApi == null) {
            synchronized (IPostRecordTask.class) {
                if (recordTaskApi == null) {
                    recordTaskApi = getRetrofit().create(IPostRecordTask.class);
                }
            }
        }
        return recordTaskApi;
    }

    /**
     * Public so other code can share this client; after the first call every caller gets the same
     * instance.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (RecordTaskFactory.class) {
                if (retrofit == null) {
                    // The base URL comes from the navi.server system property, falling back to the
                    // built-in host. Requests pass a LogInterceptor tagged playback_s3 and a
                    // ReportInterceptor, and calls are made through the network injector of
                    // NvNetworkServiceSingleton.
                    retrofit = new RetrofitProxy.Builder().baseUrl(System.getProperty("navi.server", "https://navi.example/"))
                            .addGsonConverterFactory()
                            .addInterceptor(new LogInterceptor("playback_s3", true))
                            .addInterceptor(new ReportInterceptor())
                            .callFactoryWithInjector(NvNetworkServiceSingleton.getInstance().getNetInjector())
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * Returns an unexecuted Call; the caller decides whether to execute or enqueue it.
     */
    public static Call<RecordResponse> postRecord(String s3TaskJson) {
        return getRecordTaskApi().postRecordTask(s3TaskJson);
    }
}
