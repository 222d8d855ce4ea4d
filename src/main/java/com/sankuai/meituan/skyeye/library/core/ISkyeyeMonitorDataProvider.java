/*
 * Host-supplied device, user, channel, login and push details attached to reports.
 */
package com.sankuai.meituan.skyeye.library.core;

public interface ISkyeyeMonitorDataProvider {

    String getDeviceId();

    String getUserId();

    String getChannel();

    boolean isLoggedIn();

    String getLoginType();

    String getPushToken();
}
