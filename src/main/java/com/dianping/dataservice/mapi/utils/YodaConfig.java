/*
 * Deprecated singleton kept as a thin shim: initialize does nothing, and isPopEnabled forwards to
 * MapiConfig's popEnabled flag, which the "mapi_mtsi" Horn callback updates.
 */
package com.dianping.dataservice.mapi.utils;

/**
 * @deprecated
 * {@link MapiConfig}
 */
@Deprecated
public class YodaConfig {

    private YodaConfig() {
    }

    private static final class YodaConfigHolder {
        private static final YodaConfig instance = new YodaConfig();
    }

    public static YodaConfig getInstance() {
        return YodaConfigHolder.instance;
    }

    public void initialize() {
    }

    public boolean isPopEnabled() {
        return MapiConfig.getInstance().isPopEnabled();
    }
}
