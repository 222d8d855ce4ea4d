/*
 * Strips the yodaReady and yodaVersion headers, and the marker header itself, from any request
 * whose x-mapi-yoda-clear header equals "true", then proceeds with the rebuilt request. When
 * tracing is enabled, each response is logged against the request actually sent and then returned
 * unchanged.
 */
package com.dianping.dataservice.mapi.interceptors;

import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

class FixYodaInterceptor implements RxInterceptor {

    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request realRequest = chain.request();
        try {
            HashMap<String, String> headers = realRequest.headers();
            if (null != headers) {
                // Only the exact string "true" triggers clearing; any other value, or no marker
                // header, sends the request as it came in.
                if ("true".equals(headers.get("x-mapi-yoda-clear"))) {
                    headers.remove("yodaReady");
                    headers.remove("yodaVersion");
                    headers.remove("x-mapi-yoda-clear");
                    realRequest = realRequest.newBuilder().headers(headers).build();
                }
            }
        } catch (Throwable e) {
            // If reading or rebuilding the headers throws, the failure is logged and the request
            // is taken from the chain again, so the call still proceeds.
            LogUtils.logError("failed.clear.yoda.header", "[YODA-CLEAR] failed clear yoda header.", e, true);
            realRequest = chain.request();
        }
        // The anonymous Func1 can only capture a final variable, so the chosen request is copied
        // into one.
        final Request finalRealRequest = realRequest;
        return chain.proceed(realRequest).map(new Func1<Response, Response>() {
            @Override
            public Response call(Response response) {
                if (MapiConfig.getInstance().isTraceEnabled()) {
                    LogUtils.logRequestAttempt("收到原始请求结果", finalRealRequest, 0);
                }
                return response;
            }
        });
    }
}
