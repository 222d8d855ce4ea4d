/*
 * Supplies SharkCall objects backed by one NVDefaultNetworkService built in init, and hooks this
 * client's NetInterceptor list into Shark's own Rx interceptor chain. Every outgoing Shark request
 * is converted to a NetRequest, passed through the interceptors in list order and rebuilt. Every
 * response is converted to a NetResponse, passed through the same interceptors in reverse order
 * and rebuilt. init also sets the default timeouts that SharkCall falls back to.
 */
package com.sankuai.xm.network.net.shark;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.metrics.traffic.reflection.SharkWrapper;
import com.sankuai.xm.network.NetLogUtil;
import com.sankuai.xm.network.net.NetCall;
import com.sankuai.xm.network.net.NetClient;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.config.Config;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Builds Shark calls. It returns null from newCall(NetRequest) until init(Context, Config) has run.
 */
public class SharkClient extends NetClient {
    /**
     * Written last in init, and volatile, so a thread that reads true also sees networkService.
     */
    private volatile boolean initialized = false;
    /**
     * Mirrors the last background-mode value, and is what isPersistent reports.
     */
    private volatile boolean sharkEnabled = false;
    private NVDefaultNetworkService networkService;

    @Override
    public void init(Context c, Config config) {
        NetLogUtil.logInfo("SharkClient::init");
        this.readTimeout = config.readTimeout;
        this.connectTimeout = config.connectTimeout;
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(c.getApplicationContext());
        // Runs on the builder, so it must come before the build() call below builds the
        // service.
        SharkWrapper.wrap(builder);
        networkService = builder
                .addRxInterceptor(new SharkRxInterceptor())
                .build();
        initialized = true;
    }

    @Override
    public void setBackgroundMode(boolean enabled) {
        sharkEnabled = enabled;
        super.setBackgroundMode(enabled);
        NVGlobal.setBackgroundMode(enabled);
    }

    @Override
    public boolean isPersistent() {
        return sharkEnabled;
    }

    /**
     * Does nothing; the Shark service built in init is kept.
     */
    @Override
    public void shutdown() {
    }

    @Override
    public NetCall newCall(NetRequest netRequest) {
        if (!initialized) {
            NetLogUtil.logInfo("SharkCall::netCall is not init");
            return null;
        }
        return new SharkCall(this, networkService, netRequest);
    }

    /**
     * Bridges Shark's Rx chain to NetInterceptor by rebuilding the Shark request from whatever the
     * interceptors return.
     */
    public class SharkRxInterceptor implements RxInterceptor {

        @Override
        public Observable<Response> intercept(RxChain chain) {
            Request request = chain.request();
            NetRequest netRequest = new NetRequest();
            netRequest.setUrl(request.url());
            netRequest.setHeaders(request.headers());
            netRequest.readBody(request.input());
            netRequest.setReadTimeout(request.timeout());
            netRequest.setConnectTimeout((long) request.timeout());
            // For any other method string, setRequestType is not called.
            if ("GET".equals(request.method())) {
                netRequest.setRequestType(0);
            } else if ("POST".equals(request.method())) {
                netRequest.setRequestType(1);
            } else if ("PUT".equals(request.method())) {
                netRequest.setRequestType(2);
            } else if ("DELETE".equals(request.method())) {
                netRequest.setRequestType(3);
            }

            List<NetInterceptor> netInterceptorList = getInterceptors();
            int size = netInterceptorList.size();
            // Each non-null interceptor receives the previous one's output; with interceptors [A,
            // B], the request passes through A and then B.
            NetRequest interceptedRequest = netRequest;
            for (int i = 0; i < size; i++) {
                NetInterceptor interceptor = netInterceptorList.get(i);
                if (interceptor != null) {
                    interceptedRequest = interceptor.interceptRequest(interceptedRequest);
                }
            }

            // A null result is still passed to later interceptors. Only after the loop does a null
            // end the call, and null is returned instead of an Observable.
            if (interceptedRequest == null) {
                NetLogUtil.logInfo("SharkCall::intercept netRequest is null");
                return null;
            }

            Request.Builder builder = request.newBuilder();
            // The HashMap cast requires the interceptors to return their headers as a HashMap;
            // otherwise a ClassCastException is thrown.
            builder.headers((HashMap) interceptedRequest.getHeaders()).url(interceptedRequest.getUrl());

            // An unrecognised request type sets no method here.
            switch (interceptedRequest.getRequestType()) {
                case 0:
                    builder.method("GET");
                    break;
                case 1:
                    builder.method("POST");
                    break;
                case 2:
                    builder.method("PUT");
                    break;
                case 3:
                    builder.method("DELETE");
                    break;
            }
            // timeout is taken from the request before interception
            builder.timeout((int) netRequest.getReadTimeout());

            // When the final body is null, no new input is set on the builder.
            if (interceptedRequest.getBody() != null) {
                builder.input(new ByteArrayInputStream(interceptedRequest.getBody().getBytes()));
            }

            // The intercepted request, not the original, is handed to the response mapping, so
            // response interceptors see what was actually sent.
            return chain.proceed(builder.build()).map(new SharkFunc1(interceptedRequest));
        }
    }

    /**
     * Mapping step run on each Shark response: it converts the response to NetResponse, applies
     * the interceptors and converts it back.
     */
    public class SharkFunc1 implements Func1<Response, Response> {

        private NetRequest netRequest;

        SharkFunc1() {

        }

        SharkFunc1(NetRequest netRequest) {
            this.netRequest = netRequest;
        }

        @Override
        public Response call(Response response) {
            return convertResponse(response);
        }

        public Response convertResponse(Response response) {
            NetResponse netResponse = new NetResponse();
            netResponse.setStatusCode(response.statusCode());
            netResponse.setStatusCode(response.statusCode());
            netResponse.setHeaders(response.headers());
            netResponse.setBody(response.result() != null ? new String(response.result()) : "");

            List<NetInterceptor> netInterceptorList = SharkClient.this.getInterceptors();
            // Walks the list backwards, so with [A, B] the response passes through B and then A,
            // the reverse of the request order.
            for (int i = SharkClient.this.getInterceptors().size() - 1; i >= 0; i--) {
                NetInterceptor interceptor = netInterceptorList.get(i);
                if (interceptor != null) {
                    netResponse = interceptor.interceptResponse(netRequest, netResponse);
                }
            }

            // Each interceptor receives the previous output even if it is null. A final null makes
            // the mapping emit null instead of a Response.
            if (netResponse == null) {
                NetLogUtil.logInfo("SharkCall::intercept netResponse is null");
                return null;
            }

            // The status code and headers always come from the intercepted NetResponse, but the
            // body only when it is not null. The HashMap cast has the same requirement as on the
            // request side.
            Response.Builder builder = response.newBuilder();
            builder.statusCode(netResponse.getStatusCode());
            if (netResponse.getBody() != null) {
                builder.result(netResponse.getBody().getBytes());
            }
            builder.headers((HashMap) netResponse.getHeaders());
            return builder.build();
        }
    }
}
