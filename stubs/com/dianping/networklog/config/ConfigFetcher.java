// Stand-in for the logging SDK's config fetch: reads the "logan" config from the local remote-config cache.
package com.dianping.networklog.config;

import com.meituan.android.common.horn.Horn;

public final class ConfigFetcher {
    public static final String CONFIG_KEY = "logan_config";

    private ConfigFetcher() {
    }

    /**
     * The cached config JSON, or null when there is none.
     */
    public static String fetchConfig() {
        return Horn.accessCache(CONFIG_KEY);
    }
}
