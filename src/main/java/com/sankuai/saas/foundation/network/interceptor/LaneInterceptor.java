/*
 * OkHttp interceptor that, in beta builds, sends each request to the lane URL that DebugService
 * maps its URL to. Outside beta, or when the mapping is empty or unchanged, the original request
 * proceeds.
 */
package com.sankuai.saas.foundation.network.interceptor;

import android.text.TextUtils;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.framework.BundlePlatform;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public final class LaneInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        Request newRequest = oldRequest;
        // 泳道地址仅 debug 模式下生效
        boolean isBeta = SaContext.isBeta();
        if (isBeta) {
            String originUrl = oldRequest.urlString();
            // In beta, DebugService must be registered with BundlePlatform, since it is looked up
            // for every request.
            String laneUrl = BundlePlatform.getService(DebugService.class)
                    .replaceLaneUrl(originUrl);
            if (!TextUtils.isEmpty(laneUrl) && !TextUtils.equals(originUrl, laneUrl)) {
                newRequest = oldRequest.newBuilder()
                        .url(laneUrl).build();
            }
        }
        return chain.proceed(newRequest);
    }
}
