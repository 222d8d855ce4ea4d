/*
 * Declares the setup calls used to register per-process module managers with their binders,
 * content providers, and log sinks.
 */
package com.android.meituan.multiprocess;

import android.os.IBinder;

public interface IPCInitializer {

    <T extends IBinder, M extends BaseModuleManager> void registerService(String process, String key, ServiceRegister.ServiceFetcher<M> serviceFetcher, ServiceRegister.ServiceImpFetcher<T> serviceImpFetcher);

    void registerProvider(String providerName, String authority);

    void addLogger(ILog log);
}
