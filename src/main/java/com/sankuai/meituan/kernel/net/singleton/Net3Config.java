package com.sankuai.meituan.kernel.net.singleton;

import com.sankuai.meituan.kernel.net.base.EnvUtils;

/**
 * The kernel's request settings that its interceptors share.
 */
public final class Net3Config {

    private Net3Config() {
    }

    /**
     * The user agent of the app's API calls.
     */
    public static String getUserAgentStringForRetrofit2() {
        return EnvUtils.getUserAgent();
    }
}
