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
 * Builds Shark calls. It returns null from a(NetRequest) until a(Context, Config) has run.
 */
public class SharkClient extends NetClient {
    private volatile boolean initialized = false;
    private volatile boolean sharkEnabled = false;
    private NVDefaultNetworkService networkService;

    @Override
    public void a(Context c, Config config) {
        NetLogUtil.c("SharkClient::init");
        this.b = config.b;
        this.a = config.a;
        // The application context keeps the service from holding on to whichever component was
        // passed in.
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(c.getApplicationContext());
        // Runs on the builder, so it must come before the builder.a() call below builds the
        // service.
        SharkWrapper.a(builder);
        networkService = builder
                .a(new SharkRxInterceptor())
                .a(config.d)
                .b(config.g)
                .a();
        initialized = true;
    }

    @Override
    public void a(boolean enabled) {
        sharkEnabled = enabled;
        super.a(enabled);
        NVGlobal.f(enabled);
    }

    @Override
    public boolean d() {
        return sharkEnabled;
    }

    @Override
    public void a() {
    }

    @Override
    public NetCall a(NetRequest netRequest) {
        if (!initialized) {
            NetLogUtil.c("SharkCall::netCall is not init");
            // Callers must handle a null call when init has not run.
            return null;
        }
        return new SharkCall(this, networkService, netRequest);
    }

    public class SharkRxInterceptor implements RxInterceptor {

        @Override
        public Observable<Response> intercept(RxChain chain) {
            Request request = chain.a();
            NetRequest netRequest = new NetRequest();
            netRequest.a(request.f());
            netRequest.a(request.i());
            netRequest.a(request.k());
            netRequest.b(request.j());
            netRequest.a((long) request.j());
            if ("GET".equals(request.h())) {
                netRequest.a(0);
            } else if ("POST".equals(request.h())) {
                netRequest.a(1);
            } else if ("PUT".equals(request.h())) {
                netRequest.a(2);
            } else if ("DELETE".equals(request.h())) {
                netRequest.a(3);
            }

            List<NetInterceptor> netInterceptorList = e();
            int size = netInterceptorList.size();
            NetRequest interceptedRequest = netRequest;
            // Interceptors run in list order; null entries are skipped. A null returned mid-chain
            // is passed on to the next interceptor.
            for (int i = 0; i < size; i++) {
                NetInterceptor interceptor = netInterceptorList.get(i);
                if (interceptor != null) {
                    interceptedRequest = interceptor.a(interceptedRequest);
                }
            }

            if (interceptedRequest == null) {
                NetLogUtil.c("SharkCall::intercept netRequest is null");
                // Returning null here hands the chain a null Observable rather than a request.
                return null;
            }

            Request.Builder builder = new Request.Builder(request);
            builder.headers((HashMap) interceptedRequest.a()).url(interceptedRequest.b());

            // For any other code the builder keeps the method copied from the original request.
            switch (interceptedRequest.d()) {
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
            builder.timeout((int) netRequest.g());

            // Without a rewritten body, the builder keeps whatever it copied from the original
            // request.
            if (interceptedRequest.e() != null) {
                builder.input(new ByteArrayInputStream(interceptedRequest.e().getBytes()));
            }

            return chain.a(builder.build()).t(new SharkFunc1(interceptedRequest));
        }
    }

    /**
     * Passes each response back through the NetInterceptors so they can rewrite it. netRequest
     * stays null when the no-argument constructor is used.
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
            netResponse.a(response.statusCode());
            netResponse.b(response.error() != null ? response.error().toString() : "");
            netResponse.a(response.statusCode());
            netResponse.a(response.headers());
            netResponse.a(response.result() != null ? new String(response.result()) : "");

            List<NetInterceptor> netInterceptorList = SharkClient.this.e();
            // Runs in reverse list order, so the first interceptor to see the request is the last
            // to see the response.
            for (int i = SharkClient.this.e().size() - 1; i >= 0; i--) {
                NetInterceptor interceptor = netInterceptorList.get(i);
                if (interceptor != null) {
                    netResponse = interceptor.a(netRequest, netResponse);
                }
            }

            if (netResponse == null) {
                NetLogUtil.c("SharkCall::intercept netResponse is null");
                return null;
            }

            Response.Builder builder = new Response.Builder(response);
            builder.c(netResponse.a());
            // A null body leaves the original response bytes in place.
            if (netResponse.c() != null) {
                builder.a(netResponse.c().getBytes());
            }
            builder.a((HashMap) netResponse.b());
            return builder.a();
        }
    }
}
