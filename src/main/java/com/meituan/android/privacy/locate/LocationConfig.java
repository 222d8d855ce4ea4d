package com.meituan.android.privacy.locate;

import com.meituan.android.common.locate.MtLocation;

/**
 * Process-wide settings for the location loaders built by {@link MtLocationLoaderWrapper}.
 */
public class LocationConfig {

    private static volatile ILocationInterceptor locationInterceptor;

    /**
     * Sees every fix before it is delivered to a loader's listeners and may put another fix in its
     * place.
     */
    public interface ILocationInterceptor {
        MtLocation intercept(MtLocation location);
    }

    /**
     * Installs the interceptor that every later delivered fix goes through; null removes it.
     */
    public static void setLocationInterceptor(ILocationInterceptor interceptor) {
        locationInterceptor = interceptor;
    }

    public static ILocationInterceptor getLocationInterceptor() {
        return locationInterceptor;
    }
}
