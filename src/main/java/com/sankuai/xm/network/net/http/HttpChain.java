/*
 * One step of the interceptor chain: proceed hands the given request to the interceptor at index,
 * together with a new chain pointing at index + 1. Each interceptor therefore decides whether to
 * continue and with which request.
 */
package com.sankuai.xm.network.net.http;

import com.sankuai.xm.network.net.NetCall;
import com.sankuai.xm.network.net.NetClient;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;

import java.util.List;

public class HttpChain {

    private List<HttpInterceptor> interceptors;
    private NetClient client;
    private NetCall call;
    private NetRequest request;
    private int index;

    public HttpChain(List<HttpInterceptor> interceptors, NetClient client, NetCall call, NetRequest request,
            int index) {
        this.interceptors = interceptors;
        this.client = client;
        this.call = call;
        this.index = index;
        this.request = request;
    }

    public NetResponse proceed(NetRequest request) throws Exception {
        final int size = interceptors.size();
        // Reached when the last interceptor calls proceed; with two interceptors, for example,
        // index 2 throws.
        if (index >= size) {
            throw new IllegalArgumentException("http interceptors wrong index " + index + ", size " + size);
        }
        HttpInterceptor interceptor = interceptors.get(index);
        HttpChain chain = new HttpChain(interceptors, client, call, request, index + 1);
        // A null entry ends the chain early with a null response.
        return interceptor != null ? interceptor.intercept(chain) : null;
    }

    public NetRequest getRequest() {
        return request;
    }
}
