/*
 * Applies the same lane redirection as LaneInterceptor on the NV stack's rx chain. In beta builds
 * the URL goes through DebugService.replaceLaneUrl, and a non-empty result that differs replaces
 * the request URL.
 */
package com.sankuai.saas.foundation.network.interceptor;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;

public final class LaneRxInterceptor implements RxInterceptor {
    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request oldRequest = chain.request();
        Request newRequest = oldRequest;
        // 泳道地址仅 debug 模式下生效
        boolean isBeta = SaContext.isBeta();
        if (isBeta) {
            String originUrl = oldRequest.url();
            String laneUrl = BundlePlatform.getService(DebugService.class)
                    .replaceLaneUrl(originUrl);
            if (!TextUtils.isEmpty(laneUrl) && !TextUtils.equals(originUrl, laneUrl)) {
                newRequest = oldRequest.newBuilder()
                        .url(laneUrl).build();
            }
        }
        // The chain's observable is returned directly; this interceptor adds no error handling of
        // its own.
        return chain.proceed(newRequest);
    }
}
