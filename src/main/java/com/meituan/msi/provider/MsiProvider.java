package com.meituan.msi.provider;

/**
 * What the host app tells the API portal about itself and the current user.
 */
public interface MsiProvider {

    String getAppID();

    String getChannel();

    String getAppCode();

    String getUUID();

    String getUserId();

    boolean isDebugMode();
}
