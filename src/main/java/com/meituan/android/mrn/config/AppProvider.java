package com.meituan.android.mrn.config;

import com.meituan.android.mrn.engine.AppProviderImpl;

/**
 * Holds the app provider given to the MRN launcher; before one is given, the inert default.
 */
public final class AppProvider {

    private static volatile IAppProvider sAppProvider;

    private AppProvider() {
    }

    public static void setInstance(IAppProvider appProvider) {
        sAppProvider = appProvider;
    }

    public static IAppProvider getInstance() {
        IAppProvider appProvider = sAppProvider;
        return appProvider != null ? appProvider : AppProviderImpl.getInstance();
    }
}
