/*
 * Failover core for self-request mode, where the interceptor passes it no chain, so retries do not
 * go through the current interceptor chain. OkHttp requests and responses pass through unchanged
 * in both directions, and each response is reduced to its success flag and status code.
 */
package com.meituan.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.phoenix.base.AbsOkHttp3ClientPhoenixCore;
import com.meituan.phoenix.data.ResponseRecord;

import okhttp3.Request;
import okhttp3.Response;

public final class OkHttp3ClientPhoenixCore
        extends AbsOkHttp3ClientPhoenixCore<Request, Response> {
    @Override
    protected ResponseRecord toRecord(@NonNull Response response) {
        ResponseRecord record = new ResponseRecord();
        record.successful = response.isSuccessful();
        record.code = response.code();
        return record;
    }

    public OkHttp3ClientPhoenixCore(Context context,
                                    @NonNull PhoenixBuilder builder) {
        super(context, builder);
    }

    @Override
    protected Request adaptRequest(Request chainRequest) {
        return chainRequest;
    }

    @Override
    protected Response adaptResponse(Response response, Request chainRequest) {
        return response;
    }
}
