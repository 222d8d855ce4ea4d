/*
 * Passes each request down the chain unchanged, after first handing its URL to
 * DpMonitorUtil.resolveDns before the request proceeds.
 */
package com.sankuai.meituan.kernel.net.nvnetwork;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.utils.DpMonitorUtil;

import rx.Observable;

public class NVDNSInterceptor implements RxInterceptor {

    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request request = chain.request();
        DpMonitorUtil.resolveDns(request.url());
        return chain.proceed(request);
    }


}
