/*
 * Default IAppProvider that answers every method with null, false or 0, except getMRNVersion, so a
 * subclass overrides only the values it actually supplies.
 */
package com.meituan.android.mrn.config;

import java.util.List;

public abstract class AbstractAppProvider implements IAppProvider {
    @Override
    public String getNetworkStatus() {
        return null;
    }

    @Override
    public boolean isInternalApp() {
        return false;
    }

    @Override
    public int updateTimeInterval() {
        return 0;
    }

    @Override
    public int createInstanceInterval() {
        return 0;
    }

    @Override
    public boolean needToCreateCodeCacheWhenBundleInstall(String s) {
        return false;
    }

    @Override
    public String getBuildNumber() {
        return null;
    }

    @Override
    public List<String> getFmpPageBlackList() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getMRNVersion() {
        // A fixed string built into the library; an app that reports a different value must
        // override this.
        return "3.1222.406.3-sg";
    }

    @Override
    public boolean enableAddCustomTag() {
        return false;
    }

    @Override
    public boolean useTag() {
        return false;
    }

    @Override
    public boolean disableDefaultInitialize() {
        return false;
    }

    @Override
    public boolean enableFmpMonitor(String bundleName) {
        return false;
    }
}
