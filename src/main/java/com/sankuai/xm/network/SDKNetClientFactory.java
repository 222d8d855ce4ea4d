package com.sankuai.xm.network;

import com.sankuai.xm.network.net.NetClient;
import com.sankuai.xm.network.net.NetClientFactory;
import com.sankuai.xm.network.net.http.HttpClient;

/**
 * The SDK's clients by type: 1 plain HTTP; 2 (Shark) is not built here, as the SDK's Shark
 * client is not in the build, so every request goes over HTTP.
 */
public class SDKNetClientFactory implements NetClientFactory {
    @Override
    public NetClient createClient(int type) {
        return type == 1 ? new HttpClient() : null;
    }
}
