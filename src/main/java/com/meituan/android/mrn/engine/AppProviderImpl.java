/*
 * Supplies app identity and environment values through a lazily created single instance, and every
 * getter returns a fixed constant: null for most strings, an empty build number, zero for both
 * numeric ids and false for both flags.
 */
package com.meituan.android.mrn.engine;

import com.meituan.android.mrn.config.AbstractAppProvider;

public class AppProviderImpl extends AbstractAppProvider {
    private static volatile AppProviderImpl instance = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance, and every later call
     * returns that same object.
     */
    public static synchronized AppProviderImpl getInstance() {
        if (instance == null) {
            instance = new AppProviderImpl();
        }

        return instance;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getVersionName() {
        return null;
    }

    @Override
    public String getBuildNumber() {
        // Unlike the other string getters, this returns an empty string rather than null.
        return "";
    }

    @Override
    public int getVersionCode() {
        // Zero here, and in getAppId, is a constant, not a value read from the app.
        return 0;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getUUID() {
        return null;
    }

    @Override
    public String getPerfAppName() {
        return null;
    }

    @Override
    public String getPerfAppToken() {
        return null;
    }

    @Override
    public String getAppName() {
        return null;
    }


    @Override
    public String getPerfDebugAppName() {
        return null;
    }

    @Override
    public String getPerfDebugAppToken() {
        return null;
    }

    @Override
    public int getAppId() {
        return 0;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public String getKnbWebUrl() {
        return null;
    }

    @Override
    public String getNetworkStatus() {
        return null;
    }

    @Override
    public boolean useTag() {
        return false;
    }

    @Override
    public boolean isInternalApp() {
        return false;
    }

}
