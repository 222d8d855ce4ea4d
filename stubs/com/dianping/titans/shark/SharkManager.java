// Stand-in for the web container's network channel hook: the module that supplies its raw call factory.
package com.dianping.titans.shark;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public final class SharkManager {

    private static volatile ISharkModule sSharkModule;

    private SharkManager() {
    }

    public interface ISharkModule {

        RawCall.Factory getRawCallFactory();
    }

    public static void setSharkModule(ISharkModule module) {
        sSharkModule = module;
    }

    public static ISharkModule getSharkModule() {
        return sSharkModule;
    }
}
