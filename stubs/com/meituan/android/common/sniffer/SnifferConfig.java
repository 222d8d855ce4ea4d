// Stand-in for the sniffer (business exception monitor) SDK's config: the APK hash and user id sent with its reports.
package com.meituan.android.common.sniffer;

public abstract class SnifferConfig {

    public abstract String getApkHash();

    public abstract String getUserId();

    /** The city the reports belong to; none unless the config tells one. */
    public String getCityId() {
        return null;
    }
}
