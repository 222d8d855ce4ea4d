/*
 * The host app implements this interface and passes it to AppProvider.setInstance. Until it does,
 * AppProvider falls back to its built-in implementation, so each method here must give a usable
 * answer.
 */
package com.meituan.android.mrn.config;

import java.util.List;

/**
 * App information the MRN container reads: identity, versions, performance keys and link prefixes.
 */
public interface IAppProvider {

    int getAppId();

    String getAppName();

    String getChannel();

    int getVersionCode();

    String getVersionName();

    String getBuildNumber();

    String getUUID();

    String getDeviceId();

    String getNetworkStatus();

    boolean isInternalApp();

    String getPerfAppName();

    String getPerfAppToken();

    String getPerfDebugAppName();

    String getPerfDebugAppToken();

    /**
     * No unit is declared for these intervals; their callers decide how the numbers are read.
     */
    int updateTimeInterval();

    int createInstanceInterval();

    boolean needToCreateCodeCacheWhenBundleInstall(String bundleName);

    String getMRNVersion();

    String getPrefix();

    String getKnbWebUrl();

    /**
     * A per-bundle query, unlike most of the app-wide getters, so an implementation can answer
     * differently by bundle name.
     */
    boolean enableFmpMonitor(String bundleName);

    List<String> getFmpPageBlackList();

    boolean enableAddCustomTag();

    boolean useTag();

    boolean disableDefaultInitialize();
}
