/*
 * Creates the shared MasterLocator from the context, the stored key and a RawCall factory that
 * sends its requests through the "oknv" call factory.
 */
package com.meituan.android.singleton;

import android.text.TextUtils;

import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class MasterLocatorSingleton {
    // authorization key handed to the location service
    private static volatile String key = "YOUR_MASTER_LOCATOR_KEY";

    /**
     * Null or empty keys are ignored. The key is read only when the locator is created, so setKey
     * must run before the first getMasterLocator to have any effect.
     */
    public static void setKey(String k) {
        if (TextUtils.isEmpty(k)) {
            return;
        }
        key = k;
    }

    static String getKey() {
        return key;
    }

    private static final LazySingletonProvider<MasterLocator> masterLocatorProvider = new LazySingletonProvider<MasterLocator>() {
        @Override
        protected MasterLocator createInstance() {
            // The "oknv" factory is looked up again for each request, not captured once at
            // creation.
            return new MasterLocatorFactoryImpl().createMasterLocator(ContextSingleton.getContext(), new RawCall.Factory() {
                @Override
                public RawCall get(Request request) {
                    return RetrofitCallFactorySingleton.getCallFactory("oknv").get(request);
                }
            }, MasterLocatorSingleton.getKey(), 1);
        }
    };

    public static MasterLocator getMasterLocator() {
        return masterLocatorProvider.get();
    }
}
