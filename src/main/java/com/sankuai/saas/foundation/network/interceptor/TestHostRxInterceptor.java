/*
 * Redirects outgoing requests from production hosts to test hosts by rewriting the URL before the
 * request goes further down the chain. The constructor fills a lookup table keyed by scheme plus
 * host, and intercept builds that same key from each request's URL to find a replacement. Requests
 * whose key is not in the table pass through unchanged.
 */
package com.sankuai.saas.foundation.network.interceptor;

import android.util.Log;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 将请求的线上 host 替换为对应的测试环境 host
 */
public class TestHostRxInterceptor implements RxInterceptor {
    /**
     * Keys and values are scheme plus host with no port or path, so a lookup matches only that
     * exact string; a replacement may also change the scheme, for example https to http.
     */
    private Map<String,String> hostMap = new HashMap<>();
    public TestHostRxInterceptor(){
        hostMap.put("https://alpha.example","http://alpha.staging.example");
        hostMap.put("https://bravo.example","http://bravo.staging.example");
        hostMap.put("https://charlie.example","https://charlie.staging.example");
        hostMap.put("https://delta.example","http://delta.staging.example");
        hostMap.put("https://echo.example","https://echo.staging.example");
        hostMap.put("https://foxtrot.example","http://foxtrot.staging.example");
    }
    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request request = chain.request();
        String url = request.url();
        URI uri = HttpUrl.parse(url).uri();
        String host = uri.getScheme() + "://"+uri.getHost();
        String testHost = hostMap.get(host);
        if(testHost != null){
            Request.Builder builder = request.newBuilder();
            String testUrl = url.replace(host,testHost);
            builder.url(testUrl);
            request = builder.build();
            Log.e("TestHostRx","---url:"+host + " : " + request.headers());
            return chain.proceed(request);
        }
        return chain.proceed(request);
    }
}
