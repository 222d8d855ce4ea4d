/*
 * NetClient that creates an HttpCall for each request; init only logs and shutdown does nothing,
 * so timeouts and interceptors come from the NetClient fields.
 */
package com.sankuai.xm.network.net.http;

import android.content.Context;

import com.sankuai.xm.network.NetLogUtil;
import com.sankuai.xm.network.net.NetCall;
import com.sankuai.xm.network.net.NetClient;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.config.Config;

public class HttpClient extends NetClient {

    @Override
    public void init(Context context, Config config) {
        NetLogUtil.logDebug("HttpClient::init");

    }

    @Override
    public void shutdown() {

    }

    @Override
    public NetCall newCall(NetRequest request) {
        return new HttpCall(this, request);
    }

}
