/*
 * Provider check that ignores its argument and answers true.
 */
package com.meituan.sankuai.navisdk.location.provider;

public final class ProviderUtils {

    public static boolean isEnabled(ILocationProvider iLocationProvider) {
        return true;
    }

}
