// Stand-in for the network library's OkHttp3/long-connection call factory: each call runs on the given
// OkHttp client (the long-connection route is a network engine with no stand-in behind it, so it is
// never chosen).
package com.sankuai.meituan.retrofit2.callfactory.ok3nv;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import okhttp3.OkHttpClient;

public final class Ok3NvCallFactory implements RawCall.Factory {
    private final OkHttp3CallFactory okHttpFactory;
    private final NVNetworkService networkService;
    private volatile boolean useNvNetwork;

    private Ok3NvCallFactory(OkHttpClient client, NVNetworkService networkService) {
        this.okHttpFactory = OkHttp3CallFactory.create(client);
        this.networkService = networkService;
    }

    public static Ok3NvCallFactory create(OkHttpClient client, NVNetworkService networkService) {
        return new Ok3NvCallFactory(client, networkService);
    }

    public void setUseNvNetwork(boolean use) {
        this.useNvNetwork = use;
    }

    @Override
    public RawCall get(Request request) {
        return okHttpFactory.get(request);
    }
}
