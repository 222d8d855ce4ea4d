package com.sankuai.meituan.kernel.net.okhttp3;

import com.sankuai.meituan.kernel.net.base.NetLabCIPStorage;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The network lab's stored pair, as the long-connection stack's lab applies it: for the default
 * size the value goes out as the User-Agent; for another, the real response's status code is
 * replaced by the value.
 */
public class OkNetLabInterceptor extends NetLabCIPStorage implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int size = getStoredKey();
        String value = getStoredValue();
        if (isValid(size, value)) {
            if (!isDefaultSize(size)) {
                Response response = chain.proceed(request);
                return response.newBuilder().code(Integer.valueOf(value)).build();
            }
            request = request.newBuilder().header(USER_AGENT_HEADER, value).build();
        }
        return chain.proceed(request);
    }
}
