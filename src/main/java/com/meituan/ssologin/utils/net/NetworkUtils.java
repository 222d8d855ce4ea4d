/*
 * Builds the verify-mobile page URL from the host base URL, a fixed relative path and an
 * os=android query.
 */
package com.meituan.ssologin.utils.net;

import com.meituan.ssologin.HostFactory;

public class NetworkUtils {
    private static String verifyMobilePath = "dc/pass/forget/verify-mobile";

    public static String getVerifyMobileUrl() {
        return HostFactory.getHosts().getBaseUrl() + verifyMobilePath + "?os=android";
    }
}
