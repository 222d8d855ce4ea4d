/*
 * Stops a request before it is sent when the device reports no network connection. In that case it
 * throws NoNetworkException instead of calling the rest of the chain.
 */
package com.meituan.banma.matrix.wifi.net.interceptor;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.utils.NetUtil;
import com.meituan.banma.matrix.wifi.net.exception.NoNetworkException;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.Random;

/**
 * 无网络拦截器，在没有网络的情况下就不请求了
 */
public class NetworkCheckInterceptor implements Interceptor {
    private static final String TAG = "NetworkCheckInterceptor";
    private static final int LIMIT = 100;
    private static final Random random = new Random();

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        if (!isNetworkCheckEnabled()) {
            return chain.proceed(originalRequest);
        }
        // NoNetworkException is unchecked and outside FilterCatException, so callers that catch
        // only that base type will not catch it.
        if (!NetUtil.isNetworkConnected(CommonAgent.getApplication())) {
            throw new NoNetworkException("没有网络连接");
        }

        return chain.proceed(originalRequest);
    }

    /**
     * Returns true unconditionally, so the connectivity check runs on every request.
     */
    private boolean isNetworkCheckEnabled() {
        boolean isEnabled = true;
        return isEnabled;
    }

}
