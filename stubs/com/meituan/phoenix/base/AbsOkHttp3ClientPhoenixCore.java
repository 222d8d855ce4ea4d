// Stand-in for the CDN fail-over SDK's self-request core: sends each backup request on its own OkHttp client.
package com.meituan.phoenix.base;

import android.content.Context;

import com.meituan.phoenix.core.PhoenixBuilder;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public abstract class AbsOkHttp3ClientPhoenixCore<REQ, RESP> extends AbsPhoenixCore<REQ, Object, RESP> {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected AbsOkHttp3ClientPhoenixCore(Context context, PhoenixBuilder builder) {
        super(context, builder);
    }

    protected abstract okhttp3.Request adaptRequest(REQ chainRequest);

    protected abstract RESP adaptResponse(okhttp3.Response response, REQ chainRequest);

    @Override
    protected RESP proceedWithHost(REQ request, String host, Object chain) throws IOException {
        okhttp3.Request source = adaptRequest(request);
        HttpUrl url = source.url().newBuilder().host(host).build();
        okhttp3.Response response = CLIENT.newCall(source.newBuilder().url(url).build()).execute();
        return adaptResponse(response, request);
    }
}
