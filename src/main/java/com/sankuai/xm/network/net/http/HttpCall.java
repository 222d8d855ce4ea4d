/*
 * Runs one request synchronously through an interceptor chain. The client's interceptors come
 * first, wrapped in list order, and ServerInterceptor, which performs the HTTP exchange, comes
 * last. Execute first fills in timeouts of zero or less from the client, then starts an HttpChain
 * at index 0 and returns whatever the chain returns.
 */
package com.sankuai.xm.network.net.http;

import com.sankuai.xm.network.NetLogUtil;
import com.sankuai.xm.network.net.NetCall;
import com.sankuai.xm.network.net.NetClient;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class HttpCall implements NetCall {

    private NetClient client;
    private NetRequest request;

    public HttpCall(NetClient client, NetRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public NetResponse execute() throws Exception {
        // Timeouts are written into the request itself, so the request keeps the client's values
        // after this call.
        if (request.getReadTimeout() <= 0) {
            request.setReadTimeout(client.getReadTimeout());
        }
        if (request.getConnectTimeout() <= 0) {
            request.setConnectTimeout(client.getConnectTimeout());
        }
        // The list is rebuilt on each execute, so interceptors added to the client since an
        // earlier call are included.
        List<HttpInterceptor> interceptorList = buildInterceptors();
        HttpChain httpChain = new HttpChain(interceptorList, client, this, request, 0);

        NetResponse response = httpChain.proceed(request);
        return response;
    }

    public List<HttpInterceptor> buildInterceptors() {
        List<HttpInterceptor> allInterceptors = new ArrayList<HttpInterceptor>();
        final List<NetClient.NetInterceptor> clientList = client
            .getInterceptors();
        
        for (NetClient.NetInterceptor interceptor : clientList) {      
            allInterceptors.add(new HttpInterceptorWrap(interceptor));
        }
        // ServerInterceptor must stay last: it never calls proceed, and HttpChain throws if
        // proceed runs past the end of the list.
        allInterceptors.add(new ServerInterceptor());
        return allInterceptors;
    }


    @Override
    public NetRequest getRequest() {
        return request;
    }

    @Override
    public boolean isExecuted() {
        return false;
    }

    @Override
    public void enqueue(NetClient.NetCallback callback) {
        NetLogUtil.logDebug("HttpCall::execute");
    }

    @Override
    public void cancel() {

    }

    /**
     * Adapts a NetInterceptor: its request hook runs before the rest of the chain and its response
     * hook after. With interceptors A then B, the order is A request, B request, send, B response,
     * A response.
     */
    public static class HttpInterceptorWrap implements HttpInterceptor {

        private NetClient.NetInterceptor interceptor;

        public HttpInterceptorWrap(NetClient.NetInterceptor interceptor) {
            this.interceptor = interceptor;
        }

        @Override
        public NetResponse intercept(HttpChain chain) throws Exception {
            NetRequest request = chain.getRequest();
            // Whatever interceptRequest returns, even a different object, is what later
            // interceptors and the sender see.
            NetRequest requestFinal = interceptor.interceptRequest(request);
            NetResponse response = chain.proceed(requestFinal);
            response = interceptor.interceptResponse(requestFinal, response);
            return response;
        }
    }
}
