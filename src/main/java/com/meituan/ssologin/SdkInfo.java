package com.meituan.ssologin;

/**
 * Facts about this SSO login SDK that go out with requests and reports.
 */
public final class SdkInfo {

    private static final SdkInfo INSTANCE = new SdkInfo();

    private SdkInfo() {
    }

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    /** SDK version, the number of {@link SsoLoginAgent#sdkVersion} without the platform prefix. */
    public String getVersionName() {
        return SsoLoginAgent.sdkVersion.substring(SsoLoginAgent.sdkVersion.indexOf(' ') + 1);
    }

    /** Version of the metric report protocol the SDK's monitor service speaks. */
    public int getProtocolVersion() {
        return 1;
    }
}
