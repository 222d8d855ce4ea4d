/*
 * When NetAnalyseInfoSingleton.isDebug2() is true, resets DevOnekeySwitchTestEnv at construction
 * and then rewrites each request URL to the normalizeEnv result; otherwise requests pass through
 * unchanged.
 */
package com.sankuai.meituan.kernel.net.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.switchtestenv.DevOnekeySwitchTestEnv;

import rx.Observable;

public class NVDevmodeHttpInterceptor implements RxInterceptor {

    public NVDevmodeHttpInterceptor() {
        // The reset runs once per interceptor instance, not per request.
        if (NetAnalyseInfoSingleton.isDebug2()) {
            DevOnekeySwitchTestEnv.resetEnv(NetAnalyseInfoSingleton.getApplication());
        }
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request request = chain.request();
        if (NetAnalyseInfoSingleton.isDebug2()) {
            String originUrl = request.url();
            String url = DevOnekeySwitchTestEnv.normalizeEnv(NetAnalyseInfoSingleton.getApplication(), originUrl);
            // A null or empty result keeps the original URL, so the request is never rebuilt
            // without one.
            if (!TextUtils.isEmpty(url)) {
                request = request.newBuilder().url(url).build();
            }
        }
        return chain.proceed(request);
    }
}
