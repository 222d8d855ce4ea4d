package com.sankuai.meituan.kernel.net.singleton;

import com.sankuai.meituan.kernel.net.INetInjector;

import okhttp3.OkHttpClient;

/**
 * The kernel's OkHttp clients: a shared one per key, or a new one set up by a business's injector.
 */
public interface IOK3Provider {

    OkHttpClient getClient(INetInjector injector);

    OkHttpClient getClientByKey(String key);
}
