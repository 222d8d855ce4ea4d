/*
 * Lets a subclass rewrite a request before it goes down the nvnetwork chain and rewrite each
 * response on the way back. intercept calls processRequest, sends the result on through
 * chain.proceed, and maps every emitted Response through processResponse. Both hooks are timed
 * with SystemClock.elapsedRealtimeNanos and logged when tracing is enabled, and a null result from
 * either hook is replaced by its input.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import rx.Observable;
import rx.functions.Func1;

/**
 * MApi 拦截器基类.
 * 用于对请求和结果处理时记录耗时日志.
 */
abstract class BaseMapiInterceptor implements RxInterceptor {

    /**
     * Prefix on every trace and warning line written by intercept; each subclass passes its own
     * tag through the constructor.
     */
    private final String logTag;

    public BaseMapiInterceptor(String tag) {
        logTag = tag;
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request request = chain.request();
        long startTime = SystemClock.elapsedRealtimeNanos();
        Request finalRequest = processRequest(request);
        if (MapiConfig.getInstance().isTraceEnabled()) {
            long costTime = SystemClock.elapsedRealtimeNanos() - startTime;
            if (MapiConfig.getInstance().isTraceEnabled()) {
                LogUtils.logRequestAttempt(logTag + ": 请求处理完毕", request, costTime);
            }
        }
        // A subclass that returns null despite @NonNull only triggers a warning, and the
        // unmodified request continues down the chain.
        if (null == finalRequest) {
            LogUtils.logWarning(logTag + ": 返回的 Request 对象为空，请检查拦截器实现", true);
            finalRequest = request;
        }
        // processResponse runs inside map, so it executes once per emitted Response after the
        // downstream interceptors have produced it; the timing there covers only processResponse.
        return chain.proceed(finalRequest)
                .map(new Func1<Response, Response>() {
                    @Override
                    public Response call(Response response) {
                        long startTime = SystemClock.elapsedRealtimeNanos();
                        Response finalResponse = processResponse(response);
                        if (MapiConfig.getInstance().isTraceEnabled()) {
                            long costTime = SystemClock.elapsedRealtimeNanos() - startTime;
                            if (MapiConfig.getInstance().isTraceEnabled()) {
                                // The log pairs the response timing with the request taken from
                                // the chain, not the one returned by processRequest.
                                LogUtils.logRequestAttempt(logTag + ": 结果处理完毕", request, costTime);
                            }
                        }
                        if (null == finalResponse) {
                            LogUtils.logWarning(logTag + ": 返回的 Response 对象为空，请检查拦截器实现", true);
                            finalResponse = response;
                        }
                        return finalResponse;
                    }
                });
    }

    @NonNull
    abstract Request processRequest(Request request);

    @NonNull
    abstract Response processResponse(Response response);
}
