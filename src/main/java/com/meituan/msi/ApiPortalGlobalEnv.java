package com.meituan.msi;

import android.app.Application;
import android.content.Context;

import com.meituan.msi.extend.IExtendableApiHandler;
import com.meituan.msi.interceptor.ApiInterceptor;
import com.meituan.msi.provider.MsiProvider;
import com.meituan.msi.util.MsiBugFixConfig;
import com.meituan.msi.util.MsiEmbedConfig;
import com.meituan.msi.util.MsiGrayscaleConfig;
import com.meituan.msi.util.MsiHornConfig;
import com.meituan.msi.util.MsiMigrateConfig;
import com.meituan.msi.util.MsiReportConfig;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide state of the API portal: the application, the host's provider and the debug flag.
 */
public class ApiPortalGlobalEnv {

    private static volatile Context context;
    private static volatile MsiProvider provider;
    private static volatile boolean debug;

    private static final AtomicBoolean configsRegistered = new AtomicBoolean();

    /**
     * Also starts the API bridge's remote configs (once): each follows its config key from here on.
     */
    public static void init(Application application, MsiProvider msiProvider) {
        context = application;
        provider = msiProvider;
        if (configsRegistered.compareAndSet(false, true)) {
            MsiHornConfig.register();
            MsiGrayscaleConfig.register();
            MsiEmbedConfig.register();
            MsiReportConfig.register();
            MsiMigrateConfig.register();
            MsiBugFixConfig.registerHornCallback();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static MsiProvider getProvider() {
        return provider;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * The host's extension of an API, registered with the ServiceLoader under
     * IExtendableApiHandler and the API's name; null when the host extends nothing there.
     */
    public static IExtendableApiHandler getExtendableApiHandler(String apiName) {
        List<IExtendableApiHandler> handlers = ServiceLoader.loadServices(IExtendableApiHandler.class, apiName);
        return handlers == null || handlers.isEmpty() ? null : handlers.get(0);
    }

    /**
     * The host's interceptor of every call, registered with the ServiceLoader under
     * ApiInterceptor; null when the host registers none.
     */
    public static ApiInterceptor getGlobalInterceptor() {
        List<ApiInterceptor> interceptors = ServiceLoader.loadServices(ApiInterceptor.class, null);
        return interceptors == null || interceptors.isEmpty() ? null : interceptors.get(0);
    }
}
