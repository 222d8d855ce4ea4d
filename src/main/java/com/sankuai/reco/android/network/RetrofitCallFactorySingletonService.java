/*
 * Maps a string key to one of three lazily created, shared RawCall.Factory instances. The OkHttp
 * factory wraps the client from OkHttpClientSingletonService, and the NV factory wraps
 * NVNetworkServiceSingleton. Each is built the first time its key is requested and then reused.
 */
package com.sankuai.reco.android.network;

import com.meituan.android.singleton.LazySingletonProvider;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class RetrofitCallFactorySingletonService {

    public static final String OKHTTP_KEY = "okhttp";
    public static final String NVNETWORK_KEY = "nvnetwork";
    public static final String OKNV_KEY = "oknv";

    private static final LazySingletonProvider<RawCall.Factory> okHttpFactory =
            new LazySingletonProvider<RawCall.Factory>() {
                @Override
                protected RawCall.Factory createInstance() {
                    return OkHttpCallFactory.create(OkHttpClientSingletonService.getClient());
                }
            };


    private static final LazySingletonProvider<RawCall.Factory> nvFactory =
            new LazySingletonProvider<RawCall.Factory>() {
                @Override
                protected RawCall.Factory createInstance() {
                    return NVNetworkCallFactory.create(NVNetworkServiceSingleton.getInstance());
                }
            };


    // the "oknv" factory currently reuses the NV network factory
    private static final LazySingletonProvider<RawCall.Factory> okNvFactory =
            new LazySingletonProvider<RawCall.Factory>() {
                @Override
                protected RawCall.Factory createInstance() {
                    return nvFactory.get();
                }
            };

    /**
     * A null key is treated like oknv, so null, oknv and nvnetwork all return the same NV factory
     * instance. Matching is exact and case-sensitive, and any other string throws
     * IllegalArgumentException.
     */
    public static RawCall.Factory getCallFactory(String key) {
        if (key == null) {
            return okNvFactory.get();
        }
        if (key.equals(OKHTTP_KEY)) {
            return okHttpFactory.get();
        } else if (key.equals(NVNETWORK_KEY)) {
            return nvFactory.get();
        } else if (key.equals(OKNV_KEY)) {
            return okNvFactory.get();
        } else {
            throw new IllegalArgumentException("key:" + key + "not supported");
        }
    }

}
