/*
 * Lazily fetches one process-wide RawCall.Factory under the "oknv" key and caches it, using
 * double-checked locking.
 */
package com.meituan.android.edfu.mbar.netservice;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class CallFactory {
    private static RawCall.Factory factory;

    public static RawCall.Factory getCallFactory() {
        if (factory == null) {
            synchronized (CallFactory.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // fetching a factory.
                if (factory == null) {
                    factory = RetrofitCallFactorySingleton.getCallFactory("oknv");
                }
            }
        }
        return factory;
    }
}
