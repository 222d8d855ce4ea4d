/*
 * Attaches failover to an existing OkHttpClient by appending a new interceptor to its interceptor
 * list, built from the builder and the shared Phoenix.context.
 */
package com.meituan.phoenix.core;

import com.meituan.phoenix.Phoenix;
import com.meituan.phoenix.base_interface.IPhoenixBinder;

import okhttp3.OkHttpClient;

public final class OkHttp3PhoenixBinder implements IPhoenixBinder {
    private OkHttpClient client;

    public OkHttp3PhoenixBinder(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public boolean bind(PhoenixBuilder builder) {
        // Returns false and changes nothing when either the client or the builder is missing; true
        // means the interceptor was appended.
        if (client == null || builder == null) {
            return false;
        }

        PhoenixOkHttp3Interceptor interceptor = new PhoenixOkHttp3Interceptor(Phoenix.context, builder);
        client.interceptors().add(interceptor);

        return true;
    }
}
