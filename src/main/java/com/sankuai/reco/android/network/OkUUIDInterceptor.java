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
        if (!request.k().L().contains("uuid")
                && TextUtils.isEmpty(request.k().J("uuid"))) {
            return chain.a(request.n().u(request.k().x().d("uuid", NetEnvironmentHolder.getEnvironment().uuid()).e()).g());
        } else {
            return chain.a(request);
        }
    }
}
