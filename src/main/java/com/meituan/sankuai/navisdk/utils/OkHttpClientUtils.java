/*
 * Builds a NetInjectorProxy network configuration with fixed timeouts and an interceptor array
 * whose contents depend on the environment at call time. getNetInjector is the shortcut that asks
 * for logging. createNetInjector checks MtNaviConst.isNaviSDKDebugEnv and MTRiskProxy.isAvailable
 * and puts null in each array slot whose interceptor is not added.
 */
package com.meituan.sankuai.navisdk.utils;

import com.meituan.sankuai.navisdk.infrastructure.log.netLog.Level;
import com.meituan.sankuai.navisdk.infrastructure.log.netLog.LoggingInterceptor;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.proxy.MTRiskProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.NetInjectorProxy;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

public class OkHttpClientUtils {
    /**
     * Used for the second and third duration/unit pairs in both branches; the first pair is fixed
     * at 10 seconds.
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 25;

    public static NetInjectorProxy getNetInjector(){
        // Always passes true, so the logging interceptor is included whenever the debug
        // environment is active.
        return createNetInjector(true);
    }

    public static NetInjectorProxy createNetInjector(boolean LoggerEnable){
        NetInjectorProxy netInjector = null;
        if (MtNaviConst.isNaviSDKDebugEnv()) {
            LoggingInterceptor mLoggingInterceptor = new LoggingInterceptor.Builder()
                    .setEnabled(true)
                    .setLevel(Level.BASIC)
                    .setMaxBodyLength(4)
                    .setRequestTag("mnav_net_log")
                    .setResponseTag("mnav_net_log")
                    .build();
            // The array has two slots: the logging interceptor, or null when LoggerEnable is
            // false, and the MTRiskProxy interceptor, or null when MTRiskProxy.isAvailable returns
            // false for the app context.
            netInjector = new NetInjectorProxy(10, TimeUnit.SECONDS,
                    DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS,
                    DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS,
                    true, new Interceptor[]{
                     !LoggerEnable? null:mLoggingInterceptor,
                    MTRiskProxy.isAvailable(NaviInit.getContext(), 0)?
                            MTRiskProxy.getOk3CandyInterceptor(NaviInit.getContext()):
                            null
            });
        } else {
            // The non-debug array has a single slot, so LoggerEnable has no effect here and no
            // logging interceptor is attached.
            netInjector = new NetInjectorProxy(10, TimeUnit.SECONDS,
                    DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS,
                    DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS,
                    true, new Interceptor[]{
                    MTRiskProxy.isAvailable(NaviInit.getContext(), 0)?
                            MTRiskProxy.getOk3CandyInterceptor(NaviInit.getContext()):
                            null
            });
        }
        return netInjector;
    }
}
