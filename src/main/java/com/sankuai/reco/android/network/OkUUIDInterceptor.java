/*
 * OkHttp interceptor that adds a uuid query parameter to requests whose url has none. The value is
 * taken from NetEnvironmentHolder when each call runs.
 */
package com.sankuai.reco.android.network;

import android.text.TextUtils;

import com.sankuai.reco.android.network.holder.NetEnvironmentHolder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class OkUUIDInterceptor implements Interceptor {
    @Override
    public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // append the uuid query parameter when the url does not carry one
        if (!request.httpUrl().queryParameterNames().contains("uuid")
                && TextUtils.isEmpty(request.httpUrl().queryParameter("uuid"))) {
            // A url that already names uuid, even with an empty value such as ?uuid=, is sent
            // unchanged, because the first test fails.
            return chain.proceed(request.newBuilder().url(request.httpUrl().newBuilder().addQueryParameter("uuid", NetEnvironmentHolder.getEnvironment().uuid()).build()).build());
        } else {
            return chain.proceed(request);
        }
    }
}
