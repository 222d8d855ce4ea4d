/*
 * Describes a login monitoring event as a CommonBusinessInfo subtype with login-specific flags:
 * first login, device, online login, merchant number, device id, first bind, local POS info and
 * source. Instances come from the nested builder, which copies its values onto a new LoginInfo,
 * fixes the module type to LOGIN_MODULE and the report type to 1, and sets expand to true. toMap
 * then emits only the fields that hold a value, with -1 for ints and an empty string for strings
 * both meaning "absent". The builder's defaults differ from the bean's own defaults, so what gets
 * reported depends on which path created the object.
 */
package com.sankuai.ng.business.common.monitor.bean.manage.bean;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.business.common.monitor.bean.manage.ManageModuleEnum;
import com.sankuai.ng.common.time.TimeManager;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginInfo extends CommonBusinessInfo {
    /**
     * The int fields use -1 to mean "not reported" in toMap. Every field except source starts at
     * 0, so a LoginInfo made with new and left untouched still reports those keys with value 0.
     */
    private int isFirstLogin = 0;
    private int loginDevice = 0;
    private int isOnlineLogin = 0;
    /**
     * Both string fields start as "0", not empty, so a bean made directly reports them as "0". The
     * builder starts them at "" instead, which makes toMap drop them.
     */
    private String loginMerchantNo = "0";
    private String loginDeviceId = "0";
    private int isFirstBind = 0;
    private int hasPosInfoLocal = 0;
    /**
     * Starts at -1, so it is left out of toMap unless something assigns it.
     */
    private int source = -1;

    @Override
    public Map<String, Object> toMap() {
        // Every int key is added only when its value is not -1, and every string key only when
        // StringUtils.isEmpty reports it as non-empty. For example, with isFirstLogin 1,
        // loginDevice -1 and loginDeviceId "" the map holds is_first_login=1 and no login_device
        // or login_device_id entry.
        Map<String, Object> map = new HashMap<>();
        if (isFirstLogin != -1) {
            map.put("is_first_login", isFirstLogin);
        }
        if (loginDevice != -1) {
            map.put("login_device", loginDevice);
        }
        if (isOnlineLogin != -1) {
            map.put("is_online_login", isOnlineLogin);
        }
        if (!StringUtils.isEmpty(loginMerchantNo)) {
            map.put("login_merchant_no", loginMerchantNo);
        }
        if (!StringUtils.isEmpty(loginDeviceId)) {
            map.put("login_device_id", loginDeviceId);
        }
        if (isFirstBind != -1) {
            map.put("is_first_bind", isFirstBind);
        }
        // The reported key is has_pos_info, even though the field and its accessors are named
        // hasPosInfoLocal.
        if (hasPosInfoLocal != -1) {
            map.put("has_pos_info", hasPosInfoLocal);
        }
        if (source != -1) {
            map.put("source", source);
        }
        return map;
    }

    @Override
    public String toString() {
        // Calls toMap and toDataMap while building the string, so the filtered login map and the
        // base map are computed again on each call.
        return "LoginInfo{" +
                "isFirstLogin=" + isFirstLogin +
                ", loginDevice=" + loginDevice +
                ", isOnlineLogin=" + isOnlineLogin +
                ", loginMechartNo='" + loginMerchantNo + '\'' +
                ", loginDeviceId='" + loginDeviceId + '\'' +
                ", isFirstBind=" + isFirstBind  +
                ", hasPosInfoLocal=" + hasPosInfoLocal +
                ", isExpand=" + expand +
                ", toMap=" + toMap() +
                ", toCommonBusinessMap=" + toDataMap() +
                ", toMap=" + toMap() +
                ", toCommonBusinessMap=" + toDataMap() +
                ", uniqueKey='" + getUniqueKey() + '\'' +
                ", checkAvailable=" + checkAvailable() +
                ", moduleType=" + getModuleType() +
                ", orderId='" + getOrderId() + '\'' +
                ", traceId='" + getTraceId() + '\'' +
                ", previousTraceId='" + getPreviousTraceId() + '\'' +
                ", nextTraceId='" + getNextTraceId() + '\'' +
                ", seqId='" + getSeqId() + '\'' +
                ", action='" + getAction() + '\'' +
                ", eventTime=" + getEventTime() +
                ", costTime=" + getCostTime() +
                ", result=" + getResultCode() +
                ", errMsg='" + getErrMsg() + '\'' +
                ", desc='" + getDesc() + '\'' +
                ", context=" + getContext() +
                ", expand=" + isExpand() +
                ", businessId='" + getBusinessId() + '\'' +
                ", wmOrderId='" + getWmOrderId() + '\'' +
                ", result=" + getResult() +
                ", reportType=" + getReportType() +
                ", source=" + getSource() +
                '}';
    }

    public int getHasPosInfoLocal() {
        return hasPosInfoLocal;
    }

    public int getIsFirstBind() {
        return isFirstBind;
    }

    public int getIsFirstLogin() {
        return isFirstLogin;
    }

    public int getIsOnlineLogin() {
        return isOnlineLogin;
    }

    public int getLoginDevice() {
        return loginDevice;
    }

    public String getLoginDeviceId() {
        return loginDeviceId;
    }

    public String getLoginMerchantNo() {
        return loginMerchantNo;
    }

    public int getSource() {
        return source;
    }

    public void setHasPosInfoLocal(int hasPosInfoLocal) {
        this.hasPosInfoLocal = hasPosInfoLocal;
    }

    public void setIsFirstBind(int isFirstBind) {
        this.isFirstBind = isFirstBind;
    }

    public void setIsFirstLogin(int isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    public void setIsOnlineLogin(int isOnlineLogin) {
        this.isOnlineLogin = isOnlineLogin;
    }

    public void setLoginDevice(int loginDevice) {
        this.loginDevice = loginDevice;
    }

    public void setLoginDeviceId(String loginDeviceId) {
        this.loginDeviceId = loginDeviceId;
    }

    public void setLoginMerchantNo(String loginMerchantNo) {
        this.loginMerchantNo = loginMerchantNo;
    }

    public void setSource(int source) {
        this.source = source;
    }



    /**
     * The string defaults here are "" rather than the bean's "0", so with the builder the merchant
     * number and device id reach toMap only when a caller sets them to a non-empty value.
     */
    public static final class LoginInfoBuilder {
        private int isFirstLogin = 0;
        private int loginDevice = 0;
        private int isOnlineLogin = 0;
        private String loginMerchantNo = "";
        private String loginDeviceId = "";
        private int isFirstBind = 0;
        private int hasPosInfoLocal = 0;
        private String businessId;
        /**
         * Has no initializer, so it starts at 0. build() replaces it with the current time only
         * when it equals -1, so the current time is used only when a caller passes -1 explicitly.
         */
        private long eventTime;
        private String networkType;
        private String action;
        private long costTime;
        private int result;
        private String errMsg;
        private String desc;
        private Map<String, Object> context;
        /**
         * Has no initializer, so it starts at 0 rather than the bean's -1. A built LoginInfo
         * therefore reports source=0 unless a caller sets -1 to leave it out.
         */
        private int source;


        private LoginInfoBuilder() {
        }

        public static LoginInfoBuilder builder() {
            return new LoginInfoBuilder();
        }

        public LoginInfoBuilder action(String action) {
            this.action = action;
            return this;
        }

        public LoginInfoBuilder businessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public LoginInfoBuilder context(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        public LoginInfoBuilder costTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public LoginInfoBuilder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public LoginInfoBuilder errMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public LoginInfoBuilder eventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public LoginInfoBuilder hasPosInfoLocal(int hasPosInfoLocal) {
            this.hasPosInfoLocal = hasPosInfoLocal;
            return this;
        }

        public LoginInfoBuilder isFirstLogin(int isFirstLogin) {
            this.isFirstLogin = isFirstLogin;
            return this;
        }

        public LoginInfoBuilder isOnlineLogin(int isOnlineLogin) {
            this.isOnlineLogin = isOnlineLogin;
            return this;
        }

        public LoginInfoBuilder loginDevice(int loginDevice) {
            this.loginDevice = loginDevice;
            return this;
        }

        public LoginInfoBuilder loginDeviceId(String loginDeviceId) {
            this.loginDeviceId = loginDeviceId;
            return this;
        }

        public LoginInfoBuilder loginMerchantNo(String loginMerchantNo) {
            this.loginMerchantNo = loginMerchantNo;
            return this;
        }

        public LoginInfoBuilder networkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public LoginInfoBuilder result(int result) {
            this.result = result;
            return this;
        }

        public LoginInfoBuilder source(int source) {
            this.source = source;
            return this;
        }

        /**
         * Creates a new LoginInfo on each call and copies every collected value onto it. The
         * module type and report type are constants here, with no builder setters.
         */
        public LoginInfo build() {
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setIsFirstLogin(isFirstLogin);
            loginInfo.setLoginDevice(loginDevice);
            loginInfo.setModuleType(ManageModuleEnum.LOGIN_MODULE.getType());
            loginInfo.setIsOnlineLogin(isOnlineLogin);
            loginInfo.setLoginMerchantNo(loginMerchantNo);
            loginInfo.setLoginDeviceId(loginDeviceId);
            loginInfo.setIsFirstBind(isFirstBind);
            loginInfo.setSource(source);
            loginInfo.setBusinessId(businessId);
            loginInfo.setNetworkType(networkType);
            loginInfo.setReportType(1);
            loginInfo.setHasPosInfoLocal(hasPosInfoLocal);
            loginInfo.setAction(action);
            // For example, eventTime(-1) produces the TimeManager current time, eventTime(1000)
            // keeps 1000, and never calling eventTime keeps 0.
            loginInfo.setEventTime(eventTime == -1 ? TimeManager.getInstance().currentTime() : eventTime);
            loginInfo.setCostTime(costTime);
            loginInfo.setResult(result);
            loginInfo.setErrMsg(errMsg);
            loginInfo.setDesc(desc);
            loginInfo.setContext(context);
            // Assigned directly on the field inherited from CommonBusinessInfo.
            loginInfo.expand = true;
            return loginInfo;
        }
    }
}
