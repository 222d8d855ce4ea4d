package com.sankuai.xm.network;

import com.sankuai.xm.network.net.NetClient;
import com.sankuai.xm.network.net.NetClientFactory;
import com.sankuai.xm.network.net.http.HttpClient;
import com.sankuai.xm.network.net.shark.SharkClient;

/**
 * The SDK's clients by type: 1 plain HTTP, 2 Shark (over the network engine).
 */
public class SDKNetClientFactory implements NetClientFactory {
    @Override
    public NetClient createClient(int type) {
        return type == 1 ? new HttpClient() : type == 2 ? new SharkClient() : null;
    }
}
