/*
 * Chooses the raw call factory used for network requests and stores a persisted boolean under
 * shark_enable. Both candidate factories are built lazily, once each, and both are wrapped by the
 * first CallFactoryWrapper registered under "network". One wraps
 * RetrofitCallFactorySingletonService's "oknv" factory; the other wraps OkHttp over the shared
 * client. getCallFactory picks between them from DebugService's useSharkKeepAlive setting, and
 * falls back to OkHttp if the shark path throws.
 */
package com.sankuai.reco.android.network.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.android.singleton.LazySingletonProvider;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.reco.android.network.CallFactoryWrapper;
import com.sankuai.reco.android.network.OkHttpClientSingletonService;
import com.sankuai.reco.android.network.RetrofitCallFactorySingletonService;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.framework.BundlePlatform;

public final class CallFactoryHolder {
    private CallFactoryHolder() {
    }

    private final static String SHARK_CONFIG_PREFS = "sp_shark_config";
    private final static String SHARK_ENABLE_KEY = "shark_enable";

    private static final LazySingletonProvider<RawCall.Factory> sharkFactoryProvider = new LazySingletonProvider<RawCall.Factory>() {
        @Override
        protected RawCall.Factory createInstance() {
            return ServiceLoader.loadServices(CallFactoryWrapper.class, "network")
                    .get(0)
                    .wrap(RetrofitCallFactorySingletonService.getCallFactory("oknv"));
        }
    };
    private static final LazySingletonProvider<RawCall.Factory> okHttpFactoryProvider = new LazySingletonProvider<RawCall.Factory>() {
        @Override
        protected RawCall.Factory createInstance() {
            return ServiceLoader.loadServices(CallFactoryWrapper.class, "network")
                    .get(0)
                    .wrap(OkHttpCallFactory.create(OkHttpClientSingletonService.getClient()));
        }
    };

    /**
     * The choice is re-evaluated on each call, but each provider builds its factory only once. A
     * caller that stores the result, such as RetrofitServiceFacade, keeps whichever factory it
     * received first.
     */
    public static RawCall.Factory getCallFactory() {
        if (!BundlePlatform.getService(DebugService.class).useSharkKeepAlive()) {
            Log.e("callFactory", "okhttp Factory");
            return okHttpFactoryProvider.get();
        }else {
            try {
                Log.e("callFactory", "shark Factory");
                return sharkFactoryProvider.get();
            } catch (Exception e) {
                SaLogger.debugWithThrowable("CallFactoryHolder", "getCallFactory exception", e);
                return okHttpFactoryProvider.get();
            }
        }
    }

    public static boolean isSharkEnabled() {
        Context context = ContextSingleton.getContext();
        SharedPreferences sp = context.getSharedPreferences(SHARK_CONFIG_PREFS, Context.MODE_PRIVATE);
        // The default is true when the key was never written, so the flag reads as enabled until
        // setSharkEnabled(false) is called.
        return sp.getBoolean(SHARK_ENABLE_KEY, true);
    }

    public static void setSharkEnabled(boolean isEnabled) {
        Context context = ContextSingleton.getContext();
        SharedPreferences sp = context.getSharedPreferences(SHARK_CONFIG_PREFS, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isSharkEnabled already sees the new value.
        sp.edit().putBoolean(SHARK_ENABLE_KEY, isEnabled).apply();
    }
}
