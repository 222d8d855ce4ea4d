/*
 * Lazily builds and caches one NetInjectorProxy, configured with three 60-second durations, that
 * every caller of getInjector shares.
 */
package com.meituan.uploadfile.s3;

import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.NetInjectorProxy;

import java.util.concurrent.TimeUnit;

/**
 * @ClassName:CallFactory
 */
public class CallFactory {

    private static volatile NetInjectorProxy instance;

    public static NetInjectorProxy getInjector() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (CallFactory.class) {
                if (instance == null) {
                    instance = createInjector();
                }
            }
        }
        return instance;
    }

    private static NetInjectorProxy createInjector() {
        return new NetInjectorProxy(60L, TimeUnit.SECONDS, 60L, TimeUnit.SECONDS, 60L, TimeUnit.SECONDS, true, null);
    }
}
