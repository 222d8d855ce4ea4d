/*
 * Answers MRN's questions about the host app by reading SaContext: version, build number, uuid,
 * name, channel, device serial and perf-monitoring credentials. A few answers are fixed constants:
 * null network status, no internal-app flag, zero intervals and FMP monitoring off. A single
 * instance is shared through a lazy holder.
 */
package com.sankuai.saas.foundation.mrn.internal;

import com.meituan.android.mrn.config.AbstractAppProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.mrn.util.Constants;

import java.util.List;

public class MRNAppProvider extends AbstractAppProvider {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InnerHolder {
        private static final IAppProvider INSTANCE = new MRNAppProvider();
    }

    private MRNAppProvider() {
    }

    public static IAppProvider getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Override
    public int getVersionCode() {
        return SaContext.getVersionCode();
    }

    @Override
    public String getVersionName() {
        return SaContext.getEffectiveVersionName();
    }

    @Override
    public String getBuildNumber() {
        return SaContext.getParam("buildNum");
    }

    @Override
    public String getUUID() {
        return SaContext.getUuid();
    }

    @Override
    public String getAppName() {
        return SaContext.getAppName();
    }

    @Override
    public int getAppId() {
        // The app id is the same version code returned by getVersionCode.
        return SaContext.getVersionCode();
    }

    @Override
    public String getChannel() {
        return SaContext.getAppChannel();
    }

    @Override
    public String getNetworkStatus() {
        return null;
    }

    @Override
    public boolean isInternalApp() {
        return false;
    }

    @Override
    public String getPerfDebugAppName() {
        // Debug perf credentials are given only in debug mode; otherwise this returns the empty
        // string.
        return SaContext.isDebugMode() ? SaContext.getPerfAppName() : "";
    }

    @Override
    public String getPerfDebugAppToken() {
        return SaContext.isDebugMode() ? SaContext.getPerfAppToken() : "";
    }

    @Override
    public String getPerfAppName() {
        // The non-debug perf pair is filled only when SaContext reports production. Any other
        // build gets empty strings.
        return SaContext.isProduction() ? SaContext.getPerfAppName() : "";
    }

    @Override
    public String getPerfAppToken() {
        return SaContext.isProduction() ? SaContext.getPerfAppToken() : "";
    }

    @Override
    public int updateTimeInterval() {
        // Both intervals are reported as zero.
        return 0;
    }

    @Override
    public int createInstanceInterval() {
        return 0;
    }

    @Override
    public String getMRNVersion() {
        // A fixed literal that is not read from the MRN library at runtime.
        return "3.1222.406";
    }

    @Override
    public String getPrefix() {
        return Constants.MRN_PREFIX;
    }

    @Override
    public boolean enableFmpMonitor(String bundleName) {
        return false;
    }

    @Override
    public List<String> getFmpPageBlackList() {
        return null;
    }

    @Override
    public boolean useTag() {
        return true;
    }

    @Override
    public String getKnbWebUrl() {
        return Constants.KNB_PREFIX;
    }

    @Override
    public String getDeviceId() {
        return SaContext.getSerialNumber();
    }

}
