/*
 * Mutable pair of switches for multi-device sync and notifications, set by the constructor and
 * public afterwards.
 */
package com.sankuai.saas.biz.daxiang.module;

public class IMPluginPermission {
    public boolean multiDeviceEnabled;
    public boolean notificationEnabled;

    public IMPluginPermission(boolean multiDeviceEnabled, boolean notificationEnabled) {
        this.multiDeviceEnabled = multiDeviceEnabled;
        this.notificationEnabled = notificationEnabled;
    }
}
