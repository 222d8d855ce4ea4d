/*
 * Read-only list of devices, each a DeviceInfo with id, name, type, login place and login time,
 * all as strings; only getters are declared.
 */
package com.meituan.ssologin.entity.response;

import java.util.List;

/**
 * 可信设备列表.
 */
public class DeviceListResponse {

    /** 设备列表 */
    private List<DeviceInfo> devices;

    /**
     * Returns the list itself, not a copy, so a caller's changes are seen by later callers; null
     * if unfilled.
     */
    public List<DeviceInfo> getDevices() {
        return devices;
    }

    /**
     * 一台登录过的设备.
     */
    public static class DeviceInfo {

        /** 设备ID */
        private String deviceId;

        /** 设备名称 */
        private String deviceName;

        /** 设备类型 */
        private String deviceType;

        /** 登录地点 */
        private String loginPlace;

        /** 登录时间 */
        private String loginTime;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getLoginPlace() {
            return loginPlace;
        }

        /**
         * Kept as text; nothing here parses it.
         */
        public String getLoginTime() {
            return loginTime;
        }
    }

}
