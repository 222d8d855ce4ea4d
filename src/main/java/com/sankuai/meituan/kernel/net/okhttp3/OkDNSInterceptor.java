package com.sankuai.meituan.kernel.net.okhttp3;

import com.sankuai.meituan.kernel.net.utils.DpMonitorUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Looks the request's host up before it proceeds; the request is passed on unchanged.
 */
public class OkDNSInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        DpMonitorUtil.resolveDns(chain.request().url().toString());
        return chain.proceed(chain.request());
    }
}
