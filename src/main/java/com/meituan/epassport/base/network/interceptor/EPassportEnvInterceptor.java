/*
 * Reads EPassportEnv.INSTANCE again for every request. When a host is set, it rebuilds the address
 * from the environment and keeps the original user info, port, path, query and fragment. With no
 * host, or when the address does not parse as a URI, the original request goes on untouched.
 */
package com.meituan.epassport.base.network.interceptor;

import android.text.TextUtils;

import com.meituan.epassport.base.network.EPassportEnv;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * 按 EPassportEnv 当前的 scheme、host 和路径前缀改写请求地址，切换环境后下一次请求即生效
 */
public class EPassportEnvInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        EPassportEnv env = EPassportEnv.INSTANCE;
        if (TextUtils.isEmpty(env.getHost())) {
            return chain.proceed(request);
        }
        try {
            URI origin = new URI(request.url());
            String path = origin.getPath();
            if (!TextUtils.isEmpty(env.getPath())) {
                // The prefix goes in front of the original path: prefix /api and path /user/login
                // give /api/user/login.
                path = env.getPath() + (path == null ? "" : path);
            }
            // Plain-HTTP mode overrides the environment's scheme.
            URI target = new URI(env.isPlainHttp() ? "http" : env.getScheme(), origin.getUserInfo(), env.getHost(),
                    origin.getPort(), path, null, null);
            String url = target.toString();
            // Query and fragment are appended raw after the URI is built, so their existing
            // escapes are not encoded a second time.
            if (origin.getRawQuery() != null) {
                url += "?" + origin.getRawQuery();
            }
            if (origin.getRawFragment() != null) {
                url += "#" + origin.getRawFragment();
            }
            return chain.proceed(request.newBuilder().url(url).build());
        } catch (URISyntaxException e) {
            return chain.proceed(request);
        }
    }
}
