/*
 * One chain step: it receives the chain and returns a response or throws.
 */
package com.sankuai.xm.network.net.http;

import com.sankuai.xm.network.net.NetResponse;

public interface HttpInterceptor {

    public NetResponse intercept(HttpChain chain) throws Exception;
}
