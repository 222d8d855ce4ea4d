/*
 * Push environment with no configuration: every identifier, title and URL getter returns an empty
 * string, every icon and color getter returns 0, and debug mode is off. A caller that falls back
 * to getNotificationUrl therefore gets an empty URL from this environment.
 */
package com.dianping.base.push.pushservice;

public class DefaultPushEnvironment extends PushEnvironment {

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public String getMac() {
        return "";
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public int getNotificationIcon() {
        return 0;
    }

    @Override
    public String getNotificationTitle() {
        return "";
    }

    @Override
    public String getNotificationUrl() {
        return "";
    }

    @Override
    public int getNotificationWhiteIcon() {
        return 0;
    }

    @Override
    public int getNotificationIconBgColor() {
        return 0;
    }

    @Override
    public int getNotificationSmallIcon() {
        return 0;
    }
}
