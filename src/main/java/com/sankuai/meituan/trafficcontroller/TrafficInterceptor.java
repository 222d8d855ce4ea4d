/*
 * Retrofit interceptor that asks a TrafficManager whether the request URL falls inside its
 * throttle window before letting the call through. A throttled request either fails with
 * TooFrequentException or gets a TooFrequentResponse, depending on the manager's enabled flag; any
 * other request proceeds down the chain unchanged.
 */
package com.sankuai.meituan.trafficcontroller;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.trafficcontroller.exception.TooFrequentException;
import com.sankuai.meituan.trafficcontroller.manager.TrafficManager;

import java.io.IOException;

public class TrafficInterceptor implements Interceptor {

    private TrafficManager trafficManager;

    public TrafficInterceptor() {
        // A fresh manager has no strategies and enabled false, so it throttles nothing until
        // strategies are set, and it answers throttled calls with a response, not an exception.
        trafficManager = new TrafficManager();
    }

    public TrafficInterceptor(TrafficManager trafficManager) {
        if (trafficManager == null) {
            this.trafficManager = new TrafficManager();
        } else {
            this.trafficManager = trafficManager;
        }
    }

    public TrafficManager getTrafficManager() {
        return trafficManager;
    }

    /**
     * 接口被拦截，有两种情况：1、抛出 TooFrequentException 2、返回 TooFrequentResponse
     * 由 TrafficManager.isEnabled() 决定采用哪一种
     */
    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean isTooFrequent = false;
        try {
            // Any exception from the check is swallowed and the request is treated as allowed, so
            // a bad strategy never blocks traffic.
            isTooFrequent = trafficManager.isUrlThrottled(request.url());
        } catch (Exception e) {
        }
        if (isTooFrequent) {
            if (trafficManager.isEnabled()) {
                throw new TooFrequentException();
            } else {
                return new TooFrequentResponse(request.url());
            }
        } else {
            return chain.proceed(request);
        }
    }
}
