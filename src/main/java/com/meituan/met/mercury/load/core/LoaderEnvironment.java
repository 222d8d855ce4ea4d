package com.meituan.met.mercury.load.core;

/**
 * What the host app tells the dynamic-delivery loader: app id, user, device id, channel and the
 * debug switch.
 */
public abstract class LoaderEnvironment {

    protected abstract int getMobileAppId();

    protected abstract String getUserId();

    protected abstract String getUuid();

    protected abstract String getChannel();

    public boolean enableDebug() {
        return false;
    }
}
