/*
 * Runs on each request passing through the client chain. It re-parses the URL, appends two query
 * parameters and proceeds with the rebuilt request.
 */
package com.sankuai.saas.foundation.location.interceptors;

import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.framework.BundlePlatform;

import java.io.IOException;

/**
 * 为请求添加 uuid 和 userid 查询参数
 */
public class UtmInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = HttpUrl.parse(request.url());
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        urlBuilder.addQueryParameter("uuid", SaContext.getUuidAndReportIfEmpty());
        // Read from the account service on every request, so the parameter follows the current
        // login; the long is sent as its decimal string.
        urlBuilder.addQueryParameter("userid", String.valueOf(BundlePlatform.getService(AccountService.class).getUserId()));
        Request newRequest = request.newBuilder().url(urlBuilder.build().toString()).build();
        return chain.proceed(newRequest);
    }
}
