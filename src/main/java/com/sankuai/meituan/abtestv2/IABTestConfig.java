package com.sankuai.meituan.abtestv2;

/**
 * The app's identity for strategy requests, handed to {@link ABTestV2Factory#init}.
 */
public interface IABTestConfig {
    String getUuid();

    String getCityId();

    String getAppName();

    String getVersion();
}
