/*
 * Adapts the shared failover core to an OkHttp interceptor chain. A retry copies the failed
 * request, swaps in the given host and sends it down the same chain. Each response is reduced to a
 * success flag and status code for the base class to judge.
 */
package com.meituan.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.phoenix.base.AbsPhoenixCore;
import com.meituan.phoenix.data.ResponseRecord;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp3ChainPhoenixCore
        extends AbsPhoenixCore <Request, Interceptor.Chain, Response> {

    @Override
    protected ResponseRecord toRecord(@NonNull Response response) {
        ResponseRecord record = new ResponseRecord();
        record.successful = response.isSuccessful();
        record.code = response.code();
        return record;
    }

    @Override
    protected Response proceedWithHost(Request request, String host, Interceptor.Chain chain) throws IOException {
        HttpUrl httpUrl = request.url().newBuilder().host(host).build();
        Request.Builder newRequestBuilder = request.newBuilder().url(httpUrl);
        return chain.proceed(newRequestBuilder.build());
    }

    public OkHttp3ChainPhoenixCore(Context context,
                                   @NonNull PhoenixBuilder builder) {
        super(context, builder);
    }
}
