/*
 * Process-wide holder for the network injector that every Retrofit instance in RetrofitService
 * uses as its call factory, plus a switch for the mock network. The holder-class idiom creates the
 * single instance on first use of getInstance. The injector is built lazily on the first
 * getNetInjector call and then shared by all later callers.
 */
package com.meituan.sankuai.navisdk.routeplan.dataservice;

import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.MTRiskProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.NetInjectorProxy;

public class NvNetworkServiceSingleton {
    // 单例

    private static NVNetworkService networkService;
    /**
     * Static and created at most once by getNetInjector. Every Retrofit built after that reuses
     * the same injector.
     */
    private static NetInjectorProxy netInjector;
    /**
     * Changed only through setMockEnabled. getNetInjector does not read it; the injector takes its
     * mock flag from the stored setting instead.
     */
    private boolean mockEnabled = false;
    private static final String MOCK_URL = "https://appmock.example";

    private static class InstanceHolder {
        private static final NvNetworkServiceSingleton instance = new NvNetworkServiceSingleton();
    }

    private NvNetworkServiceSingleton() {
    }

    public static NvNetworkServiceSingleton getInstance() {
        return InstanceHolder.instance;
    }

    public NetInjectorProxy getNetInjector() {
        if (netInjector == null) {
            RxInterceptor[] interceptor = null;
            // The risk-control interceptor is attached only when the proxy reports it is
            // available. Otherwise a null interceptor array goes to the injector.
            if (MTRiskProxy.isAvailable(NaviInit.getContext(), 0)) {
                interceptor = new RxInterceptor[]{MTRiskProxy.getNvCandyRxInterceptor(NaviInit.getContext())};
            }
            // The "enableMock" setting is read once, when the injector is first created. Changing
            // the setting later does not affect an injector that already exists.
            netInjector = new NetInjectorProxy(true, SettingStorage.getBooleanSetting("enableMock", false), interceptor);
        }
        return netInjector;
    }

    public boolean isMockEnabled() {
        return mockEnabled;
    }

    public void setMockEnabled(boolean enabled) {
        mockEnabled = enabled;
        // Besides recording the flag, this starts or stops the network mock in AppProxy, pointed
        // at the fixed mock address.
        AppProxy.startRxNVNetworkMock(enabled, MOCK_URL);
    }
}
