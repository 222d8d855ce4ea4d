// Stand-in for the long-connection network SDK's service type, a network engine: the handle the call
// factories are given (their requests go over OkHttp), and the synchronous call that the URL
// connection facade (NVHttpCon) sends through.
package com.dianping.nvnetwork;

public interface NVNetworkService {

    Response execSync(Request request);
}
