/*
 * Sets the isPostFailOver flag on every request through its builder and passes the request on. The
 * effect of that flag is decided further down the chain.
 */
package com.meituan.banma.matrix.wifi.net.interceptor.nvnetwork;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

public class NvPostFailOverInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) {
        Request request = chain.request();
        Request newRequest = request.newBuilder().isPostFailOver(true).build();
        return chain.proceed(newRequest);
    }

}
