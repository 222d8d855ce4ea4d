/*
 * Routes debug checks and debug-only throws to the first IPassportProvider registered under the
 * service key passport.status.debug, looking providers up again on every call. A failed lookup, an
 * empty list or a null first entry makes checkDebug return false and makes the two throw helpers
 * do nothing.
 */
package com.meituan.passport.utils;

import com.meituan.passport.api.IPassportProvider;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

public class DebugUtil {

    public static boolean checkDebug() {
        List<IPassportProvider> providers;
        try {
            // Lookup errors are treated as not debug rather than propagated.
            providers = ServiceLoader.loadServices(IPassportProvider.class, "passport.status.debug");
        } catch (Exception e) {
            return false;
        }
        if (!CollectionUtils.isEmpty(providers) && providers.size() > 0) {
            IPassportProvider provider = providers.get(0);
            if (provider != null) {
                // the provider decides whether the build is in debug mode
                return provider.isDebug();
            }
        }
        return false;
    }

    public static void throwIfDebug(String message) {
        List<IPassportProvider> providers = null;
        try {
            providers = ServiceLoader.loadServices(IPassportProvider.class, "passport.status.debug");
        } catch (Exception e) {
            // do nothing;
        }
        if (!CollectionUtils.isEmpty(providers) && providers.size() > 0) {
            IPassportProvider provider = providers.get(0);
            if (provider != null) {
                // Whether anything is thrown is left to the provider; this method adds no throw of
                // its own.
                provider.throwExceptionIfDebug(message);
            }
        }
    }

    public static void throwIfDebugException(Throwable throwable) {
        List<IPassportProvider> providers = null;
        try {
            providers = ServiceLoader.loadServices(IPassportProvider.class, "passport.status.debug");
        } catch (Exception e) {
            // do nothing;
        }
        if (!CollectionUtils.isEmpty(providers) && providers.size() > 0) {
            IPassportProvider provider = providers.get(0);
            if (provider != null) {
                provider.throwExceptionIfDebug(throwable);
            }
        }
    }

}
