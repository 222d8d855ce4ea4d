package com.meituan.android.singleton;

import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.INetFactoryBuilder;
import com.sankuai.meituan.kernel.net.impl.INetFactoryImpl;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * The app's network kernel factory, and its shared retrofit call factory per network stack name
 * ("okhttp", "oknv", "defaultnvnetwork"...; "default" is "defaultokhttp").
 */
public class RetrofitCallFactorySingleton {
    public static final String DEFAULT = "default";

    private RetrofitCallFactorySingleton() {
    }

    /**
     * The holder class is loaded on the first getNetFactory call: the kernel's factory is made
     * then, once, with the application set at start. The ServiceLoader table disables it, so this
     * is where the app gets it.
     */
    private static class SingletonHolder {
        private static final INetFactory netFactory = createNetFactory();

        private static INetFactory createNetFactory() {
            INetFactory factory = new INetFactoryImpl();
            factory.configure(new INetFactoryBuilder().setApplication(ApplicationSingleton.getApplication()));
            factory.init();
            return factory;
        }
    }

    public static INetFactory getNetFactory() {
        return SingletonHolder.netFactory;
    }

    public static RawCall.Factory getCallFactory(String name) {
        return getNetFactory().getRawCallFactory(name == null || DEFAULT.equals(name) ? INetFactory.DEFAULT_OKHTTP : name);
    }
}
