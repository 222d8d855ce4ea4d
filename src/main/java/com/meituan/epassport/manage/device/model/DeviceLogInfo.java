/*
 * Holds a page of login-log entries returned by the log request: the outer object wraps the list
 * and each nested entry describes one login. @Keep stops code shrinkers from removing or renaming
 * these classes and their fields. The log fragment reads the list, sets each entry's date flag
 * itself, and takes the last entry's timestamp as the cursor for the next page request.
 */
package com.meituan.epassport.manage.device.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 登录设备管理返回DTO
 */
@Keep
public class DeviceLogInfo {

    /**
     * One login record. Every field except the date flag is read only through getters by the log
     * screen.
     */
    @Keep
    public static class loginLogInfo {

        private String deviceModel;
        /**
         * The log list shows the phone icon when this is 1 and the other icon for any other value.
         */
        private int deviceType;

        /**
         * Seconds, not milliseconds: the log screen multiplies by 1000 to test for today, and
         * passes the last entry's value back as the next page's cursor.
         */
        private int loginTimestamp;
        /**
         * Compared as a plain string to group entries by day, so two entries share a date header
         * only when these strings are equal.
         */
        private String lastLoginDay;
        private String lastLoginTime;
        private String loginType;
        private String platform;
        private String productName;
        private String uuid;
        /**
         * Set by the log screen's grouping pass before binding; true only for the first entry of
         * each run of equal day strings.
         */
        private boolean isShowDate;

        public String getDeviceModel() {
            return deviceModel;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public String getLastLoginDay() {
            return lastLoginDay;
        }

        public String getLastLoginTime() {
            return lastLoginTime;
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

        public boolean isShowDate() {
            return isShowDate;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setLastLoginDay(String lastLoginDay) {
            this.lastLoginDay = lastLoginDay;
        }

        public void setLastLoginTime(String lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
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

        public void setShowDate(boolean showDate) {
            isShowDate = showDate;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    private List<loginLogInfo> loginLogs;

    public List<loginLogInfo> getLoginLogs() {
        return loginLogs;
    }

    public void setLoginLogs(List<loginLogInfo> loginLogInfOs) {
        this.loginLogs = loginLogInfOs;
    }
}
