/*
 * Passes each request down the chain without changing it, through one shared instance that
 * getInstance creates on first use.
 */
package com.sankuai.meituan.mapfoundation.starship.interceptor;

import com.sankuai.meituan.mapfoundation.starship.IRequest;
import com.sankuai.meituan.mapfoundation.starship.IResponse;
import com.sankuai.meituan.mapfoundation.starship.Interceptor;

import java.io.IOException;

public final class AuthInterceptor implements Interceptor {

    private static AuthInterceptor instance;

    private AuthInterceptor() {
    }

    /**
     * Creates the instance on the first call only; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static AuthInterceptor getInstance() {
        if (instance == null) {
            synchronized (AuthInterceptor.class) {
                if (instance == null) {
                    instance = new AuthInterceptor();
                }
            }
        }
        return instance;
    }

    @Override
    public IResponse intercept(Chain chain) throws IOException {
        IRequest request = chain.request();

        return chain.proceed(request);
    }
}
