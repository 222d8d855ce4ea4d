/*
 * Extends PeripheralInfo with three integer fields and an extra string, and adds them to the map
 * the base class builds under p_new_state, p_job_status, p_data_len and p_extra. The nested
 * builder collects values under its own field names and copies each into a PeripheralInfo setter
 * with a different name, so the mapping in build is the only place that shows where a value ends
 * up.
 */
package com.sankuai.erp.peripheral.monitor.bean;

import com.sankuai.ng.business.common.monitor.bean.peripheral.PeripheralInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * @apiNote BLS日志信息
 * 相比于标准日志，该扩展了bls相关字段
 * p_new_state 状态机点
 * p_job_status 流程状态
 * p_data_len 数据长度
 */

public class BlsMonitorInfo extends PeripheralInfo {
    /**
     * newState, jobStatus and dataLen default to 0 when never set. extra defaults to null and is
     * then put into the map as null.
     */
    private int newState;
    private int jobStatus;
    private int dataLen;
    private String extra;

    @Override
    public Map<String, Object> toMap() {
        // Starts from the base class map and then adds the four fields, so any base entry under
        // these keys is overwritten.
        Map<String, Object> map = super.toMap();
        map.put("p_new_state", newState);
        map.put("p_job_status", jobStatus);
        map.put("p_data_len", dataLen);
        map.put("p_extra", extra);
        return map;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("BlsMonitorInfo{");
        // appendFields writes the base class fields, and this class's integer fields follow, e.g.
        // "BlsMonitorInfo{..., newState=1, jobStatus=2, dataLen=3}".
        appendFields(builder);
        builder.append(", newState=")
                .append(newState)
                .append(", jobStatus=")
                .append(jobStatus)
                .append(", dataLen=")
                .append(dataLen)
                .append('}');
        return builder.toString();
    }

    public void setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setNewState(int newState) {
        this.newState = newState;
    }

    public int getDataLen() {
        return dataLen;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public int getNewState() {
        return newState;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The builder has a private constructor: get one from newBuilder, chain setters and call
     * build. Numbers that are never set stay 0, and references stay null.
     */
    public static final class BlsMonitorInfoBuilder {
        private int newState;
        private int dataLen;
        private int jobStatus;
        private int statusCode;
        private int errorCode;
        private int retryCount;
        private int priority;

        private String ip;
        private String traceId;
        private String action;
        private String extra;
        private String deviceId;
        private String remark;
        private String requestId;
        private String appId;
        private String tenantId;
        private String appVersion;
        private String operator;
        private String scene;
        private String deviceName;
        private String deviceType;
        private String serverAddress;
        private String deviceModel;
        private String source;
        private String hostName;

        private long costTime;
        private long startTime;

        /**
         * headers goes to customData and attributes goes to context in build.
         */
        private Map<String, Object> headers;
        private Map<String, Object> attributes;


        private BlsMonitorInfoBuilder() {
        }

        public static BlsMonitorInfoBuilder newBuilder() {
            return new BlsMonitorInfoBuilder();
        }

        /**
         * Each call creates a new BlsMonitorInfo, so one builder can produce several objects.
         * Mappings in build: statusCode goes to type, errorCode to moduleType, appId to puid,
         * appVersion to name, deviceId to orderId, retryCount to driverType, priority to result,
         * requestId to errMsg, operator to desc, and startTime to eventTime.
         */
        public BlsMonitorInfo build() {
            BlsMonitorInfo info = new BlsMonitorInfo();
            info.setType(statusCode);
            info.setModuleType(errorCode);
            info.setPuid(appId);
            info.setName(appVersion);
            info.setOrderId(deviceId);
            info.setBrand(deviceName);
            info.setModel(deviceModel);
            // The result's traceId comes from ip, or from hostName when StringUtils reports ip
            // empty, while the builder's own traceId goes to selectedBrand. hostName is also
            // copied to jobId, so ip "" with hostName "pos-1" sets both traceId and jobId to
            // "pos-1".
            info.setTraceId(StringUtils.isEmpty(ip) ? hostName : ip);
            info.setManufacturer(serverAddress);
            info.setPreviousTraceId(deviceType);
            info.setSelectedBrand(traceId);
            info.setNextTraceId(tenantId);
            info.setSelectedModel(remark);
            // extra goes through this class's own setter, and the three BLS integer fields are set
            // last.
            info.setExtra(extra);
            info.setDriverType(retryCount);
            info.setAction(action);
            info.setFirmwareVersion(source);
            info.setEventTime(startTime);
            info.setSdkVersion(scene);
            info.setCostTime(costTime);
            info.setJobId(hostName);
            info.setResult(priority);
            info.setCustomData(headers);
            info.setErrMsg(requestId);
            info.setDesc(operator);
            info.setContext(attributes);

            info.setNewState(newState);
            info.setDataLen(dataLen);
            info.setJobStatus(jobStatus);


            return info;
        }

        public BlsMonitorInfoBuilder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public BlsMonitorInfoBuilder setTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public BlsMonitorInfoBuilder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public BlsMonitorInfoBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public BlsMonitorInfoBuilder setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public BlsMonitorInfoBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public BlsMonitorInfoBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public BlsMonitorInfoBuilder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public BlsMonitorInfoBuilder setAttributes(Map<String, Object> attributes) {
            this.attributes = attributes;
            return this;
        }

        public BlsMonitorInfoBuilder setCostTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public BlsMonitorInfoBuilder setHeaders(Map<String, Object> headers) {
            this.headers = headers;
            return this;
        }

        public BlsMonitorInfoBuilder setDataLen(int dataLen) {
            this.dataLen = dataLen;
            return this;
        }

        public BlsMonitorInfoBuilder setOperator(String operator) {
            this.operator = operator;
            return this;
        }

        public BlsMonitorInfoBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public BlsMonitorInfoBuilder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public BlsMonitorInfoBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public BlsMonitorInfoBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public BlsMonitorInfoBuilder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public BlsMonitorInfoBuilder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        @Deprecated
        public BlsMonitorInfoBuilder setDeprecatedFlag(int deprecatedFlag) {
            return this;
        }

        public BlsMonitorInfoBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public BlsMonitorInfoBuilder setTenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public BlsMonitorInfoBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public BlsMonitorInfoBuilder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public BlsMonitorInfoBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public BlsMonitorInfoBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public BlsMonitorInfoBuilder setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public BlsMonitorInfoBuilder setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
            return this;
        }

        public BlsMonitorInfoBuilder setJobStatus(int jobStatus) {
            this.jobStatus = jobStatus;
            return this;
        }

        public BlsMonitorInfoBuilder setNewState(int newState) {
            this.newState = newState;
            return this;
        }
    }
}
