package com.sankuai.meituan.mtlive.core.network;

/**
 * The live SDK's network side: the direction a piece of live traffic goes.
 */
public class MTLiveNetworkManager {

    public enum TrafficDirection {
        DownLink,
        UpLink
    }
}
