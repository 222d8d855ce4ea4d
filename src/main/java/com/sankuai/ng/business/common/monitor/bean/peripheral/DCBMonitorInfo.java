/*
 * Carries one monitoring event whose own values are an old and a new state, a data length, a
 * hardware version string, an error type, a message id and a message type, on top of everything
 * PeripheralInfo holds. Callers get a DCBMonitorInfoBuilder from its static builder(), chain
 * setters that only record values, then call build(). build() creates a fresh DCBMonitorInfo and
 * pushes every recorded value through the instance's setters, putting the job id in place of an
 * empty trace id. toMap extends the map produced by PeripheralInfo with the seven own fields under
 * p_-prefixed keys. toString prints the own fields directly and the inherited ones through
 * getters.
 */
package com.sankuai.ng.business.common.monitor.bean.peripheral;

import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * Only the seven fields below belong to this class, and only they are added by its toMap; the ints
 * default to 0 and the Strings to null when nothing sets them.
 */
public class DCBMonitorInfo extends PeripheralInfo {

    /**
     * oldState and newState are stored as given; nothing here compares them, so any pair of ints
     * is accepted, equal ones included.
     */
    private int oldState;
    private int newState;
    /**
     * Any int is accepted, zero or negative included; nothing in this class derives it from a
     * payload.
     */
    private int dataLen;
    /**
     * Stays null when the builder never sets it; toMap still calls put with that null rather than
     * leaving the key out.
     */
    private String dcbHardwareVersion;
    private int errorType;
    private String messageId;
    private int messageType;

    /**
     * Collects values for the own fields and the inherited ones alike, so a caller fills the whole
     * event through one chain. Each setter overwrites any earlier value and returns the same
     * builder. build() does not reset the builder, so calling it twice gives two separate objects
     * carrying the same values.
     */
    public static final class DCBMonitorInfoBuilder {
        private int oldState;
        private int newState;
        private int dataLen;
        /**
         * No default is given here, unlike in EnvironmentMonitorInfoBuilder, so a type that is
         * never set reaches build() as 0.
         */
        private int type;
        private String dcbHardwareVersion;
        private int moduleType;
        private String puid;
        private int errorType;
        private String name;
        private String orderId;
        private String messageId;
        private String brand;
        private int messageType;
        private String model;
        private String traceId;
        private String manufacturer;
        private String previousTraceId;
        private String selectedBrand;
        private String nextTraceId;
        private String selectedModel;
        private String seqId;
        private int driverType;
        private String action;
        private String firmwareVersion;
        private long eventTime;
        private String sdkVersion;
        private long costTime;
        /**
         * Besides being copied as the job id, this value becomes the trace id in build() when
         * traceId is empty.
         */
        private String jobId;
        private int result;
        /**
         * The builder keeps the reference it was given, so entries the caller adds to the same map
         * before build() are part of what build() passes on.
         */
        private Map<String, Object> customData;
        private String errMsg;
        private String desc;
        private Map<String, Object> context;

        /**
         * Private, so instances come only from builder().
         */
        private DCBMonitorInfoBuilder() {
        }

        /**
         * Each call returns a new builder with every field at its default, so builders never share
         * recorded values.
         */
        public static DCBMonitorInfoBuilder builder() {
            return new DCBMonitorInfoBuilder();
        }

        public DCBMonitorInfoBuilder setOldState(int oldState) {
            this.oldState = oldState;
            return this;
        }

        public DCBMonitorInfoBuilder setNewState(int newState) {
            this.newState = newState;
            return this;
        }

        public DCBMonitorInfoBuilder setDataLen(int dataLen) {
            this.dataLen = dataLen;
            return this;
        }

        /**
         * Stored as is and handed to setType in build(); no range or code check is made.
         */
        public DCBMonitorInfoBuilder setType(int type) {
            this.type = type;
            return this;
        }

        // Kept for compatibility; the value is ignored.
        @Deprecated
        public DCBMonitorInfoBuilder setLegacyType(int legacyType) {
            return this;
        }

        public DCBMonitorInfoBuilder setDcbHardwareVersion(String dcbHardwareVersion) {
            this.dcbHardwareVersion = dcbHardwareVersion;
            return this;
        }

        public DCBMonitorInfoBuilder setModuleType(int moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        public DCBMonitorInfoBuilder setPuid(String puid) {
            this.puid = puid;
            return this;
        }

        public DCBMonitorInfoBuilder setErrorType(int errorType) {
            this.errorType = errorType;
            return this;
        }

        public DCBMonitorInfoBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public DCBMonitorInfoBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public DCBMonitorInfoBuilder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public DCBMonitorInfoBuilder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public DCBMonitorInfoBuilder setMessageType(int messageType) {
            this.messageType = messageType;
            return this;
        }

        public DCBMonitorInfoBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        /**
         * An empty trace id is not kept: with setTraceId("") and setJobId("J7"), build() gives an
         * object whose trace id is "J7".
         */
        public DCBMonitorInfoBuilder setTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public DCBMonitorInfoBuilder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        /**
         * Unlike traceId, the previous and next trace ids get no fallback and are copied exactly
         * as set, null included.
         */
        public DCBMonitorInfoBuilder setPreviousTraceId(String previousTraceId) {
            this.previousTraceId = previousTraceId;
            return this;
        }

        public DCBMonitorInfoBuilder setSelectedBrand(String selectedBrand) {
            this.selectedBrand = selectedBrand;
            return this;
        }

        public DCBMonitorInfoBuilder setNextTraceId(String nextTraceId) {
            this.nextTraceId = nextTraceId;
            return this;
        }

        public DCBMonitorInfoBuilder setSelectedModel(String selectedModel) {
            this.selectedModel = selectedModel;
            return this;
        }

        public DCBMonitorInfoBuilder setSeqId(String seqId) {
            this.seqId = seqId;
            return this;
        }

        public DCBMonitorInfoBuilder setDriverType(int driverType) {
            this.driverType = driverType;
            return this;
        }

        public DCBMonitorInfoBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public DCBMonitorInfoBuilder setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        /**
         * eventTime and costTime are longs passed through unchanged; no unit conversion or
         * ordering check is made between them.
         */
        public DCBMonitorInfoBuilder setEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public DCBMonitorInfoBuilder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public DCBMonitorInfoBuilder setCostTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public DCBMonitorInfoBuilder setJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public DCBMonitorInfoBuilder setResult(int result) {
            this.result = result;
            return this;
        }

        /**
         * Replaces any earlier map rather than merging into it, so two calls leave only the second
         * map.
         */
        public DCBMonitorInfoBuilder setCustomData(Map<String, Object> customData) {
            this.customData = customData;
            return this;
        }

        public DCBMonitorInfoBuilder setErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public DCBMonitorInfoBuilder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public DCBMonitorInfoBuilder setContext(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        /**
         * Creates a new instance on every call and assigns each builder field through the
         * instance's setters; apart from the trace id, no value is checked or changed on the way.
         */
        public DCBMonitorInfo build() {
            DCBMonitorInfo dCBMonitorInfo = new DCBMonitorInfo();
            dCBMonitorInfo.setOldState(this.oldState);
            dCBMonitorInfo.setNewState(this.newState);
            dCBMonitorInfo.setDataLen(this.dataLen);
            dCBMonitorInfo.setType(this.type);
            dCBMonitorInfo.setDcbHardwareVersion(this.dcbHardwareVersion);
            dCBMonitorInfo.setModuleType(this.moduleType);
            dCBMonitorInfo.setPuid(this.puid);
            dCBMonitorInfo.setErrorType(this.errorType);
            dCBMonitorInfo.setName(this.name);
            dCBMonitorInfo.setOrderId(this.orderId);
            dCBMonitorInfo.setMessageId(this.messageId);
            dCBMonitorInfo.setBrand(this.brand);
            dCBMonitorInfo.setMessageType(this.messageType);
            dCBMonitorInfo.setModel(this.model);
            // Falls back to the job id when no trace id was set
            dCBMonitorInfo.setTraceId(StringUtils.isEmpty(this.traceId) ? this.jobId : this.traceId);
            dCBMonitorInfo.setManufacturer(this.manufacturer);
            dCBMonitorInfo.setPreviousTraceId(this.previousTraceId);
            dCBMonitorInfo.setSelectedBrand(this.selectedBrand);
            dCBMonitorInfo.setNextTraceId(this.nextTraceId);
            dCBMonitorInfo.setSelectedModel(this.selectedModel);
            dCBMonitorInfo.setSeqId(this.seqId);
            dCBMonitorInfo.setDriverType(this.driverType);
            dCBMonitorInfo.setAction(this.action);
            dCBMonitorInfo.setFirmwareVersion(this.firmwareVersion);
            dCBMonitorInfo.setEventTime(this.eventTime);
            dCBMonitorInfo.setSdkVersion(this.sdkVersion);
            dCBMonitorInfo.setCostTime(this.costTime);
            // jobId is set unchanged even after it was used as the trace id, so both fields then
            // hold the same value.
            dCBMonitorInfo.setJobId(this.jobId);
            dCBMonitorInfo.setResult(this.result);
            dCBMonitorInfo.setCustomData(this.customData);
            dCBMonitorInfo.setErrMsg(this.errMsg);
            dCBMonitorInfo.setDesc(this.desc);
            dCBMonitorInfo.setContext(this.context);
            return dCBMonitorInfo;
        }
    }

    @Override
    public Map<String, Object> toMap() {
        // Starts from the parent's map and adds the own fields, ints boxed to Integer; a key of
        // the same name already placed by the parent would be overwritten by these puts.
        Map<String, Object> resultMap = super.toMap();
        resultMap.put("p_old_state", oldState);
        resultMap.put("p_new_state", newState);
        resultMap.put("p_data_len", dataLen);
        resultMap.put("p_dcb_hardware_version", dcbHardwareVersion);
        resultMap.put("p_error_type", errorType);
        resultMap.put("p_message_id", messageId);
        resultMap.put("p_message_type", messageType);
        return resultMap;
    }

    @Override
    public String toString() {
        // Own fields are read directly while inherited ones go through getters; checkAvailable()
        // is called while the string is built, so printing the object also runs that check.
        return "DCBMonitorInfo{" +
                ", oldState=" + oldState +
                ", newState=" + newState +
                ", dataLen=" + dataLen +
                ", dcbHardwareVersion='" + dcbHardwareVersion + '\'' +
                ", errorType=" + errorType +
                ", messageId='" + messageId + '\'' +
                ", messageType=" + messageType +
                ", type=" + getType() +
                ", puid='" + getPuid() + '\'' +
                ", name='" + getName() + '\'' +
                ", brand='" + getBrand() + '\'' +
                ", model='" + getModel() + '\'' +
                ", manufacturer='" + getManufacturer() + '\'' +
                ", selectedBrand='" + getSelectedBrand() + '\'' +
                ", selectedModel='" + getSelectedModel() + '\'' +
                ", driverType=" + getDriverType() +
                ", firmwareVersion='" + getFirmwareVersion() + '\'' +
                ", sdkVersion='" + getSdkVersion() + '\'' +
                ", jobId='" + getJobId() + '\'' +
                ", customData=" + getCustomData() +
                ", checkAvailable=" + checkAvailable() +
                ", checkAvailable=" + checkAvailable() +
                ", moduleType=" + getModuleType() +
                ", orderId='" + getOrderId() + '\'' +
                ", traceId='" + getTraceId() + '\'' +
                ", previousTraceId='" + getPreviousTraceId() + '\'' +
                ", nextTraceId='" + getNextTraceId() + '\'' +
                ", seqId='" + getSeqId() + '\'' +
                ", signature=" + getAction() +
                ", eventTime=" + getEventTime() +
                ", costTime=" + getCostTime() +
                ", result=" + getResultCode() +
                ", errMsg='" + getErrMsg() + '\'' +
                ", desc='" + getDesc() + '\'' +
                ", context=" + getContext() +
                '}';
    }

    /**
     * The getters and setters for the own fields do no validation; build() reaches these fields
     * only through the setters below.
     */
    public int getMessageType() {
        return messageType;
    }

    public int getNewState() {
        return newState;
    }

    public int getOldState() {
        return oldState;
    }

    /**
     * Receives the builder's dataLen in build(); 0 when the builder never set it.
     */
    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public void setDcbHardwareVersion(String dcbHardwareVersion) {
        this.dcbHardwareVersion = dcbHardwareVersion;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    /**
     * Null is accepted and later stored by toMap under p_message_id.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setNewState(int newState) {
        this.newState = newState;
    }

    public void setOldState(int oldState) {
        this.oldState = oldState;
    }

    public int getDataLen() {
        return dataLen;
    }

    public String getDcbHardwareVersion() {
        return dcbHardwareVersion;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getMessageId() {
        return messageId;
    }
}
