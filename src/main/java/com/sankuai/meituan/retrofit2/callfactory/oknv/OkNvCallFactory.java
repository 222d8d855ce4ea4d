/*
 * Routes each raw call to one of two wrapped factories, an OkHttp one or an NVNetwork one, chosen
 * by a boolean flag that starts false, so calls go to OkHttp until setUseNvNetwork(true) is
 * called. Instances come from create, which builds both factories from a client and a service, or
 * from of, which wraps two ready-made factories. The getters hand out those same two delegates.
 */
package com.sankuai.meituan.retrofit2.callfactory.oknv;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.squareup.okhttp.OkHttpClient;

public class OkNvCallFactory implements RawCall.Factory {
    private OkHttpCallFactory okHttpFactory;
    private NVNetworkCallFactory nvFactory;
    private boolean useNvNetwork = false;

    protected OkNvCallFactory() {
    }

    @Override
    public RawCall get(Request request) {
        // The flag is read on every get, so changing it affects only calls created afterwards;
        // calls already handed out keep the factory that made them.
        if (useNvNetwork) {
            return nvFactory.get(request);
        } else {
            return okHttpFactory.get(request);
        }
    }

    private OkNvCallFactory(OkHttpClient okHttpClient, NVNetworkService nvNetworkService) {
        okHttpFactory = OkHttpCallFactory.create(okHttpClient);
        nvFactory = NVNetworkCallFactory.create(nvNetworkService);
    }

    private OkNvCallFactory(OkHttpCallFactory factory, NVNetworkCallFactory nvfactory){
        this.okHttpFactory = factory;
        this.nvFactory = nvfactory;
    }

    public static OkNvCallFactory of(OkHttpCallFactory factory, NVNetworkCallFactory nvfactory) {
        return new OkNvCallFactory(factory, nvfactory);
    }

    public static OkNvCallFactory create(OkHttpClient okHttpClient, NVNetworkService nvNetworkService) {
        return new OkNvCallFactory(okHttpClient, nvNetworkService);
    }

    public NVNetworkCallFactory getNvFactory() {
        return nvFactory;
    }

    public OkHttpCallFactory getOkHttpFactory() {
        return okHttpFactory;
    }

    public void setUseNvNetwork(boolean useNvNetwork) {
        this.useNvNetwork = useNvNetwork;
    }
}
