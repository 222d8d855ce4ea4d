/*
 * Holds version-check monitoring data: a target app version plus a check result and a notify
 * result, carried on top of the common business fields. Instances come only from the nested
 * builder, which creates one object in its constructor and then changes it in place through each
 * setter. Its build() stamps the module type, a report type of 1, an event time and the expand
 * flag, and then returns that same object. toMap() supplies only the three version-check values,
 * while toString() also reads many inherited getters.
 */
package com.sankuai.ng.business.common.monitor.bean.manage.bean;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.business.common.monitor.bean.manage.ManageModuleEnum;
import com.sankuai.ng.common.time.TimeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查版本监控数据
 */
public final class CheckUpdateInfo extends CommonBusinessInfo {
    /**
     * Defaults to the empty string and -1, so a record built without these setters still reports
     * concrete values.
     */
    private String targetAppVersion = "";
    private int checkUpdateResult = -1;
    private int notifyUpdateResult = -1;

    /**
     * Returns only the three version-check entries, in a new HashMap on each call. The key
     * spellings mix snake case and camel case and are sent exactly as written.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("target_app_version", targetAppVersion);
        map.put("checkUpdateResult", checkUpdateResult);
        map.put("notifyUpdateResult", notifyUpdateResult);
        return map;
    }

    /**
     * Combines the three own fields with the inherited state, including the expand field,
     * checkAvailable() and many getters, into one debug string. Calling it runs checkAvailable()
     * and getUniqueKey().
     */
    @Override
    public String toString() {
        return "CheckUpdateInfo{" +
                "targetAppVersion='" + targetAppVersion + '\'' +
                ", checkUpdateResult=" + checkUpdateResult +
                ", notifyUpdateResult=" + notifyUpdateResult +
                ", isExpand=" + expand +
                ", uniqueKey='" + getUniqueKey() + '\'' +
                ", checkAvailable=" + checkAvailable() +
                ", dataId='" + getDataId() + '\'' +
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
                ", netType='" + getNetworkType() + '\'' +
                ", businessId='" + getBusinessId() + '\'' +
                ", wmOrderId='" + getWmOrderId() + '\'' +
                ", result=" + getResult() +
                ", reportType=" + getReportType() +
                '}';
    }

    /**
     * Private so that only the nested builder can create instances.
     */
    private CheckUpdateInfo() {
    }

    public int getCheckUpdateResult() {
        return checkUpdateResult;
    }

    public int getNotifyUpdateResult() {
        return notifyUpdateResult;
    }

    public String getTargetAppVersion() {
        return targetAppVersion;
    }

    public void setCheckUpdateResult(int checkUpdateResult) {
        this.checkUpdateResult = checkUpdateResult;
    }

    public void setNotifyUpdateResult(int notifyUpdateResult) {
        this.notifyUpdateResult = notifyUpdateResult;
    }

    public void setTargetAppVersion(String targetAppVersion) {
        this.targetAppVersion = targetAppVersion;
    }

    /**
     * Wraps one CheckUpdateInfo created in the constructor. Every setter writes straight into it,
     * so build() returns the same object each time, and setters called after build() still change
     * a record that was already returned.
     */
    public static final class CheckUpdateInfoBuilder {
        private CheckUpdateInfo info;

        private CheckUpdateInfoBuilder() {
            info = new CheckUpdateInfo();
        }

        /**
         * Sets the module type, report type 1 and expand flag on every call, after the caller's
         * values, so the caller cannot change those three through this builder.
         */
        public CheckUpdateInfo build() {
            info.setModuleType(ManageModuleEnum.CHECK_UPDATE_MODULE.getType());
            info.setReportType(1);
            // The builder has no eventTime setter, so this checks the value the instance held from
            // construction. If it reads -1, the current time from TimeManager is used. Otherwise
            // the existing value is kept.
            info.setEventTime(info.getEventTime() == -1 ? TimeManager.getInstance().currentTime() : info.getEventTime());
            info.setExpand(true);
            return info;
        }

        public static CheckUpdateInfoBuilder create() {
            return new CheckUpdateInfoBuilder();
        }

        public CheckUpdateInfoBuilder action(String action) {
            info.setAction(action);
            return this;
        }

        public CheckUpdateInfoBuilder businessId(String businessId) {
            info.setBusinessId(businessId);
            return this;
        }

        public CheckUpdateInfoBuilder checkUpdateResult(int checkUpdateResult) {
            info.setCheckUpdateResult(checkUpdateResult);
            return this;
        }

        public CheckUpdateInfoBuilder context(Map<String, Object> context) {
            info.setContext(context);
            return this;
        }

        public CheckUpdateInfoBuilder costTime(long costTime) {
            info.setCostTime(costTime);
            return this;
        }

        public CheckUpdateInfoBuilder errMsg(String errMsg) {
            info.setErrMsg(errMsg);
            return this;
        }

        public CheckUpdateInfoBuilder networkType(String networkType) {
            info.setNetworkType(networkType);
            return this;
        }

        public CheckUpdateInfoBuilder notifyUpdateResult(int notifyUpdateResult) {
            info.setNotifyUpdateResult(notifyUpdateResult);
            return this;
        }

        public CheckUpdateInfoBuilder result(int result) {
            info.setResult(result);
            return this;
        }

        public CheckUpdateInfoBuilder targetAppVersion(String targetAppVersion) {
            info.setTargetAppVersion(targetAppVersion);
            return this;
        }
    }
}
