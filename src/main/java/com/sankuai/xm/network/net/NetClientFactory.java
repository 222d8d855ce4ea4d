package com.sankuai.xm.network.net;

/** Builds a network client of the given type. */
public interface NetClientFactory {
    NetClient createClient(int type);
}
