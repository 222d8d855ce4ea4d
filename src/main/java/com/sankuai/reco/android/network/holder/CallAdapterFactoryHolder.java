/*
 * Lazily supplies the one CallAdapter.Factory shared by Retrofit services. It takes the factory
 * from the first ICallAdapterFactory registered under "network".
 */
package com.sankuai.reco.android.network.holder;

import com.meituan.android.singleton.LazySingletonProvider;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.reco.android.network.ICallAdapterFactory;

public final class CallAdapterFactoryHolder {

    private static final LazySingletonProvider<CallAdapter.Factory> factoryProvider = new LazySingletonProvider<CallAdapter.Factory>() {
        @Override
        protected CallAdapter.Factory createInstance() {
            // Only the first loaded registration is used, and get() on it yields the factory that
            // is kept for the process.
            return ServiceLoader.loadServices(ICallAdapterFactory.class, "network").get(0).get();
        }
    };

    private CallAdapterFactoryHolder() {

    }

    public static CallAdapter.Factory getFactory() {
        return factoryProvider.get();
    }
}
