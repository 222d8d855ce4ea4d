/*
 * Sets the kernel's user agent on each request, replacing any User-Agent it carried.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import android.text.TextUtils;

import com.sankuai.meituan.kernel.net.singleton.Net3Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the kernel's user agent with each request, as the long-connection stack's interceptor
 * does.
 */
public class OkUserAgentInterceptor implements Interceptor {
    /**
     * Cached once it is non-empty; while it is empty, every request looks it up again.
     */
    private volatile String userAgent;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = Net3Config.getUserAgentStringForRetrofit2();
        }
        // If the lookup still gives nothing, the request keeps its own User-Agent.
        if (!TextUtils.isEmpty(userAgent)) {
            request = request.newBuilder().header("User-Agent", userAgent).build();
        }
        return chain.proceed(request);
    }
}
