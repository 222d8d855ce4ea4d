// Stand-in for the dynamic-delivery SDK's host environment: app id, user, device id, channel and debug switch.
package com.meituan.met.mercury.load.core;

public abstract class LoaderEnvironment {

    protected abstract int getMobileAppId();

    protected abstract String getUserId();

    protected abstract String getUuid();

    protected abstract String getChannel();

    public boolean enableDebug() {
        return false;
    }
}
