/*
 * Rewrites request URLs through the test-environment switch while the debug flag is on, and leaves
 * them untouched otherwise.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import android.text.TextUtils;

import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.switchtestenv.DevOnekeySwitchTestEnv;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * In debug mode, each request's URL goes to the test environment that the switch names.
 */
public class OkDevmodeHttpInterceptor implements Interceptor {

    /**
     * The environment is reset once, only if debug is on when the interceptor is built.
     */
    public OkDevmodeHttpInterceptor() {
        if (NetAnalyseInfoSingleton.isDebug2()) {
            DevOnekeySwitchTestEnv.resetEnv(NetAnalyseInfoSingleton.getApplication());
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The debug flag is checked per request, so switching it off stops the rewrite at once.
        if (NetAnalyseInfoSingleton.isDebug2()) {
            String url = DevOnekeySwitchTestEnv.normalizeEnv(NetAnalyseInfoSingleton.getApplication(), request.url().toString());
            // An empty or unparseable result leaves the request's URL as it was.
            HttpUrl httpUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
            if (httpUrl != null) {
                request = request.newBuilder().url(httpUrl).build();
            }
        }
        return chain.proceed(request);
    }
}
