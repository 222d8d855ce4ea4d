/*
 * Holds a page of logged-in devices returned by the device request, kept intact by @Keep so
 * shrinkers do not remove or rename its classes and fields. The outer object carries the device
 * list with a size and a total count; each nested entry describes one device session. The device
 * presenter passes this object to its view without reading any of it.
 */
package com.meituan.epassport.manage.device.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 登录设备管理返回DTO
 */
@Keep
public class DeviceManageInfo {

    /**
     * One logged-in device; its uuid is the value the presenter sends when logging that device
     * out.
     */
    @Keep
    public static class loginDeviceInfo {

        private String deviceModel;
        private int deviceType;
        private String loginTime;
        /**
         * Stored as an int, like the log entry's timestamp.
         */
        private int loginTimestamp;
        private String loginType;
        private String platform;
        private String productName;
        private String uuid;
        /**
         * Marks the entry as the device making the request; only its getter and setter appear
         * here.
         */
        private boolean currentDevice;

        public String getDeviceModel() {
            return deviceModel;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public String getLoginTime() {
            return loginTime;
        }

        public int getLoginTimestamp() {
            return loginTimestamp;
        }

        public String getLoginType() {
            return loginType;
        }

        public String getPlatform() {
            return platform;
        }

        public String getProductName() {
            return productName;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isCurrentDevice() {
            return currentDevice;
        }

        public void setCurrentDevice(boolean currentDevice) {
            this.currentDevice = currentDevice;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setLoginTime(String loginTime) {
            this.loginTime = loginTime;
        }

        public void setLoginTimestamp(int loginTimestamp) {
            this.loginTimestamp = loginTimestamp;
        }

        public void setLoginType(String loginType) {
            this.loginType = loginType;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * May be null if the payload has no list; nothing here replaces it with an empty list.
     */
    private List<loginDeviceInfo> loginDevices;
    /**
     * Size and total are stored as given; they are not computed from the list here.
     */
    private int size;
    private int total;

    public List<loginDeviceInfo> getLoginDevices() {
        return loginDevices;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setLoginDevices(List<loginDeviceInfo> loginDevices) {
        this.loginDevices = loginDevices;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
