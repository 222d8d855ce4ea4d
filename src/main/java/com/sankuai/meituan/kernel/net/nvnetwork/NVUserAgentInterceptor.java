/*
 * Sets the User-Agent header on every request from Net3Config, fetching the string lazily and
 * caching it once it is non-empty.
 */
package com.sankuai.meituan.kernel.net.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.singleton.Net3Config;

import rx.Observable;

public class NVUserAgentInterceptor implements RxInterceptor {

    private String userAgent = null;

    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request request = chain.request();
        // A null or empty result is fetched again on the next request, and meanwhile the request
        // is sent without adding the header.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = Net3Config.getUserAgentStringForRetrofit2();
        }
        if (!TextUtils.isEmpty(userAgent)) {
            request = request.newBuilder().addHeaders("User-Agent", userAgent).build();
        }
        return chain.proceed(request);
    }

}
