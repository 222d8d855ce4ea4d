// Stand-in for the long-connection network SDK's service type, a network engine: the handle the call
// factories are given. Requests here go over OkHttp, so nothing is sent through it.
package com.dianping.nvnetwork;

public interface NVNetworkService {
}
