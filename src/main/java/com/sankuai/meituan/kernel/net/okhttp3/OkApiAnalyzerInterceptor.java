/*
 * Rebuilds each request's URL with the analyzer's uuid and userid parameters, so the request goes
 * out under the analysed device and user.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import com.sankuai.meituan.kernel.net.base.IAnalyseInfos;
import com.sankuai.meituan.kernel.net.singleton.ApiAnalyzerSingleton;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the API analyzer's parameters to each request's URL.
 */
public class OkApiAnalyzerInterceptor implements Interceptor {
    private final ApiAnalyzerSingleton analyzer;
    private final IAnalyseInfos analyseInfos;

    public OkApiAnalyzerInterceptor(ApiAnalyzerSingleton analyzer, IAnalyseInfos analyseInfos) {
        this.analyzer = analyzer;
        this.analyseInfos = analyseInfos;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String analyzed = analyzer.appendAnalyzeParams(url, analyseInfos);
        HttpUrl httpUrl = analyzed == null || analyzed.equals(url) ? null : HttpUrl.parse(analyzed);
        if (httpUrl != null) {
            request = request.newBuilder().url(httpUrl).build();
        }
        return chain.proceed(request);
    }
}
