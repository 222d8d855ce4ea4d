/*
 * Runs one NetRequest through the Shark network service, either asynchronously with enqueue or
 * blocking with execute. Both paths first fill missing timeouts from the owning client and convert
 * the request with buildRequest into a Shark Request. They keep that Request in a field so cancel
 * can abort it. Responses are turned back into NetResponse by toNetResponse; on the async path
 * SharkSubscriber does this and reports to the caller's callback. isExecuted reports false in
 * every case.
 */
package com.sankuai.xm.network.net.shark;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.sankuai.xm.network.NetLogUtil;
import com.sankuai.xm.network.net.NetCall;
import com.sankuai.xm.network.net.NetClient;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SharkCall implements NetCall {

    private NetClient client;
    private NVDefaultNetworkService networkService;
    private NetRequest netRequest;
    private Request request;

    public SharkCall(NetClient client, NVDefaultNetworkService networkService, NetRequest netRequest) {
        this.client = client;
        this.networkService = networkService;
        this.netRequest = netRequest;
    }

    @Override
    public void enqueue(final NetClient.NetCallback netCallback) {
        NetLogUtil.logInfo("SharkCall::execute url mNetworkService is null ? " + (networkService == null) + " url " + netRequest.getUrl());
        // A zero or negative timeout means unset and is taken from the client. The NetRequest
        // itself is changed in place.
        if (netRequest.getReadTimeout() <= 0) {
            netRequest.setReadTimeout(client.getReadTimeout());
        }
        if (netRequest.getConnectTimeout() <= 0) {
            netRequest.setConnectTimeout(client.getConnectTimeout());
        }
        request = buildRequest(netRequest);
        // The exec observable is subscribed on the RxJava io scheduler, so subscribing, and any
        // work the observable does at that point, happens off the calling thread.
        networkService.exec(request).subscribeOn(Schedulers.io()).subscribe(new SharkSubscriber(netCallback));
    }

    @Override
    public NetResponse execute() {
        NetLogUtil.logInfo("SharkCall::executeSync mNetworkService is null ? " + (networkService == null) + " url " + netRequest.getUrl());
        if (netRequest.getReadTimeout() <= 0) {
            netRequest.setReadTimeout(client.getReadTimeout());
        }
        if (netRequest.getConnectTimeout() <= 0) {
            netRequest.setConnectTimeout(client.getConnectTimeout());
        }
        // Kept in the field so d() can abort this synchronous call.
        request = buildRequest(netRequest);
        // Blocks the calling thread until Shark returns a Response.
        Response response = networkService.execSync(request);
        return toNetResponse(response);
    }

    @Override
    public boolean isExecuted() {
        return false;
    }

    @Override
    public NetRequest getRequest() {
        return netRequest;
    }

    @Override
    public void cancel() {
        // Until enqueue or execute has built a request there is nothing to abort, so this does
        // nothing.
        if (request != null) {
            networkService.abort(request);
        }
    }

    /**
     * Caller headers are copied first; then Accept-Charset and Content-Type are always
     * overwritten, while Connection is added only if the caller did not set it. Request types map
     * 0 to GET, 1 to POST, 2 to PUT and 3 to DELETE; any other code leaves r null and null is
     * returned. Only the read timeout is passed, cast to int.
     */
    protected static Request buildRequest(NetRequest request) {
        Request.Builder reqBuilder = new Request.Builder();
        HashMap<String, String> headMap = new HashMap<>();
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            headMap.putAll(headers);
        }
        headMap.put("Accept-Charset", "UTF-8");
        headMap.put("Content-Type", "application/json");
        if (!headMap.containsKey("Connection")) {
            headMap.put("Connection", "Keep-Alive");
        }
        int method = request.getRequestType();

        Request r = null;
        ByteArrayInputStream bais = null;

        switch (method) {
            case 0:
                r = new Request.Builder()
                                        .url(request.getUrl())
                                        .headers(headMap)
                                        .method("GET")
                                        .timeout((int) request.getReadTimeout())
                                        .build();
                break;
            case 1:
                if (request.getBody() != null) {
                    // Content-Length is the body's byte count in the default charset, the same
                    // bytes that go into the stream; for the body {"a":1} that is 7. With no body,
                    // neither the header nor a stream is set, and input receives null.
                    headMap.put("Content-Length", "" + request.getBody().toString().getBytes().length);
                    bais = new ByteArrayInputStream(request.getBody().getBytes());
                }
                r = reqBuilder.url(request.getUrl())
                                        .headers(headMap)
                                        .input(bais)
                                        .method("POST")
                                        .timeout((int) request.getReadTimeout())
                                        .build();
                break;
            case 2:
                if (request.getBody() != null) {
                    headMap.put("Content-Length", "" + request.getBody().toString().getBytes().length);
                    bais = new ByteArrayInputStream(request.getBody().getBytes());
                }
                r = reqBuilder.headers(headMap)
                                        .input(bais)
                                        .url(request.getUrl())
                                        .method("PUT")
                                        .timeout((int) request.getReadTimeout())
                                        .build();
                break;
            case 3:
                r = reqBuilder.url(request.getUrl())
                                        .headers(headMap)
                                        .method("DELETE")
                                        .timeout((int) request.getReadTimeout())
                                        .build();
                break;
        }
        return r;
    }

    protected static NetResponse toNetResponse(Response response) {
        NetResponse netResponse = new NetResponse();
        // Copies the status, headers and elapsed time. The body bytes are decoded with the
        // platform default charset.
        netResponse.setStatusCode(response.statusCode());
        netResponse.setHeaders(response.headers());
        // A missing body becomes "", never null.
        netResponse.setBody(response.result() != null ? new String(response.result()) : "");
        netResponse.setElapsedTime(response.getTimeInterval());
        return netResponse;
    }

    /**
     * Adapts the Rx stream to the NetCallback: each emitted Response is checked and forwarded, and
     * stream errors go to onError with their throwable unchanged.
     */
    public class SharkSubscriber extends Subscriber<Response> {
        private NetClient.NetCallback callback;

        public SharkSubscriber(NetClient.NetCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted() {
            // Completion only logs, because the callback has already been called from onNext or
            // onError.
            NetLogUtil.logInfo("SharkCall::onCompleted");
        }

        @Override
        public void onError(Throwable throwable) {
            NetLogUtil.logInfo("SharkCall::onError " + (throwable == null ? null : throwable.getMessage()));
            callback.onError(netRequest, throwable);
        }

        @Override
        public void onNext(Response o) {
            handleResponse(o);
        }

        public void handleResponse(Response response) {
            if (callback == null) {
                NetLogUtil.logInfo("SharkCall::onNext mNetCallback is null");
                return;
            }

            // A null or unsuccessful response is reported as an error with a null throwable, so a
            // callback cannot rely on a cause being present.
            if (response == null || !response.isSuccess()) {
                callback.onError(netRequest, null);
                return;
            }

            NetResponse netResponse = toNetResponse(response);
            callback.onResponse(netResponse);
        }
    }
}
