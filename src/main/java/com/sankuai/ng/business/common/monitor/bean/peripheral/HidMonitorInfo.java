/*
 * Carries one monitoring event with three own values, an old state, a new state and a data length,
 * on top of everything PeripheralInfo holds. HidMonitorInfoBuilder, obtained from its static
 * builder(), records values through chained setters. build() copies them into a new instance
 * through its setters, putting the job id in place of an empty trace id. toMap extends the
 * parent's map with the three own fields under p_-prefixed keys, and toString prints the own
 * fields directly and the rest through getters.
 */
package com.sankuai.ng.business.common.monitor.bean.peripheral;

import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * Uses the same p_old_state, p_new_state and p_data_len keys as DCBMonitorInfo, so both report
 * these values under the same names.
 */
public class HidMonitorInfo extends PeripheralInfo {

    /**
     * All three own fields are plain ints that default to 0 and are stored without range checks.
     */
    private int oldState;
    private int newState;
    private int dataLen;

    /**
     * Holds values for the three own fields and all inherited ones; each setter overwrites the
     * earlier value and returns the same builder, and build() can be called repeatedly to get
     * separate objects.
     */
    public static final class HidMonitorInfoBuilder {
        private int oldState;
        private int newState;
        private int dataLen;
        /**
         * No default is given, so a type that is never set reaches build() as 0.
         */
        private int type;
        private int moduleType;
        private String puid;
        private String name;
        private String orderId;
        private String brand;
        private String model;
        /**
         * An empty value here is replaced by jobId in build().
         */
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
         * Copied as the job id and also used as the trace id whenever traceId is empty.
         */
        private String jobId;
        private int result;
        private Map<String, Object> customData;
        private String errMsg;
        private String desc;
        private Map<String, Object> context;

        /**
         * Private, so instances come only from builder().
         */
        private HidMonitorInfoBuilder() {
        }

        public static HidMonitorInfoBuilder builder() {
            return new HidMonitorInfoBuilder();
        }

        public HidMonitorInfoBuilder setOldState(int oldState) {
            this.oldState = oldState;
            return this;
        }

        public HidMonitorInfoBuilder setNewState(int newState) {
            this.newState = newState;
            return this;
        }

        /**
         * Stored as given; zero and negative lengths pass through to the built object.
         */
        public HidMonitorInfoBuilder setDataLen(int dataLen) {
            this.dataLen = dataLen;
            return this;
        }

        public HidMonitorInfoBuilder setType(int type) {
            this.type = type;
            return this;
        }

        // Kept for compatibility; the value is ignored.
        @Deprecated
        public HidMonitorInfoBuilder setLegacyType(int legacyType) {
            return this;
        }

        public HidMonitorInfoBuilder setModuleType(int moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        public HidMonitorInfoBuilder setPuid(String puid) {
            this.puid = puid;
            return this;
        }

        public HidMonitorInfoBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public HidMonitorInfoBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public HidMonitorInfoBuilder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public HidMonitorInfoBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        /**
         * With setTraceId(null) and setJobId("J7"), build() gives an object whose trace id is
         * "J7".
         */
        public HidMonitorInfoBuilder setTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public HidMonitorInfoBuilder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        /**
         * The previous and next trace ids get no fallback and are copied as set, null included.
         */
        public HidMonitorInfoBuilder setPreviousTraceId(String previousTraceId) {
            this.previousTraceId = previousTraceId;
            return this;
        }

        public HidMonitorInfoBuilder setSelectedBrand(String selectedBrand) {
            this.selectedBrand = selectedBrand;
            return this;
        }

        public HidMonitorInfoBuilder setNextTraceId(String nextTraceId) {
            this.nextTraceId = nextTraceId;
            return this;
        }

        public HidMonitorInfoBuilder setSelectedModel(String selectedModel) {
            this.selectedModel = selectedModel;
            return this;
        }

        public HidMonitorInfoBuilder setSeqId(String seqId) {
            this.seqId = seqId;
            return this;
        }

        public HidMonitorInfoBuilder setDriverType(int driverType) {
            this.driverType = driverType;
            return this;
        }

        public HidMonitorInfoBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public HidMonitorInfoBuilder setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public HidMonitorInfoBuilder setEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public HidMonitorInfoBuilder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public HidMonitorInfoBuilder setCostTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public HidMonitorInfoBuilder setJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public HidMonitorInfoBuilder setResult(int result) {
            this.result = result;
            return this;
        }

        /**
         * The builder keeps the given reference, so entries the caller adds to the same map before
         * build() are part of what build() passes on.
         */
        public HidMonitorInfoBuilder setCustomData(Map<String, Object> customData) {
            this.customData = customData;
            return this;
        }

        public HidMonitorInfoBuilder setErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public HidMonitorInfoBuilder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public HidMonitorInfoBuilder setContext(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        /**
         * setDataLen comes first here, unlike the DCB builder; each own setter writes a separate
         * field, so that order does not change the result.
         */
        public HidMonitorInfo build() {
            HidMonitorInfo hidMonitorInfo = new HidMonitorInfo();
            hidMonitorInfo.setDataLen(this.dataLen);
            hidMonitorInfo.setOldState(this.oldState);
            hidMonitorInfo.setNewState(this.newState);
            hidMonitorInfo.setType(this.type);
            hidMonitorInfo.setModuleType(this.moduleType);
            hidMonitorInfo.setPuid(this.puid);
            hidMonitorInfo.setName(this.name);
            hidMonitorInfo.setOrderId(this.orderId);
            hidMonitorInfo.setBrand(this.brand);
            hidMonitorInfo.setModel(this.model);
            // Falls back to the job id when no trace id was set
            hidMonitorInfo.setTraceId(StringUtils.isEmpty(this.traceId) ? this.jobId : this.traceId);
            hidMonitorInfo.setManufacturer(this.manufacturer);
            hidMonitorInfo.setPreviousTraceId(this.previousTraceId);
            hidMonitorInfo.setSelectedBrand(this.selectedBrand);
            hidMonitorInfo.setNextTraceId(this.nextTraceId);
            hidMonitorInfo.setSelectedModel(this.selectedModel);
            hidMonitorInfo.setSeqId(this.seqId);
            hidMonitorInfo.setDriverType(this.driverType);
            hidMonitorInfo.setAction(this.action);
            hidMonitorInfo.setFirmwareVersion(this.firmwareVersion);
            hidMonitorInfo.setEventTime(this.eventTime);
            hidMonitorInfo.setSdkVersion(this.sdkVersion);
            hidMonitorInfo.setCostTime(this.costTime);
            // jobId is set unchanged even after it was used as the trace id.
            hidMonitorInfo.setJobId(this.jobId);
            hidMonitorInfo.setResult(this.result);
            hidMonitorInfo.setCustomData(this.customData);
            hidMonitorInfo.setErrMsg(this.errMsg);
            hidMonitorInfo.setDesc(this.desc);
            hidMonitorInfo.setContext(this.context);
            return hidMonitorInfo;
        }
    }

    @Override
    public Map<String, Object> toMap() {
        // Starts from the parent's map and adds the three own ints, boxed to Integer; a parent key
        // of the same name would be overwritten by these puts.
        Map<String, Object> resultMap = super.toMap();
        resultMap.put("p_old_state", oldState);
        resultMap.put("p_new_state", newState);
        resultMap.put("p_data_len", dataLen);
        return resultMap;
    }

    @Override
    public String toString() {
        // Own fields are read directly and inherited ones through getters; checkAvailable() runs
        // while the string is built, so printing the object also runs that check.
        return "HidMonitorInfo{" +
                "oldState=" + oldState +
                ", newState=" + newState +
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
                ", action=" + getAction() +
                ", eventTime=" + getEventTime() +
                ", costTime=" + getCostTime() +
                ", result=" + getResultCode() +
                ", errMsg='" + getErrMsg() + '\'' +
                ", desc='" + getDesc() + '\'' +
                ", context=" + getContext() +
                '}';
    }

    /**
     * The own setters store the value as given and are the only way build() reaches these fields.
     */
    public void setNewState(int newState) {
        this.newState = newState;
    }

    public void setOldState(int oldState) {
        this.oldState = oldState;
    }

    /**
     * Returns the value build() copied from the builder, 0 when the builder never set it.
     */
    public int getDataLen() {
        return dataLen;
    }

    public int getNewState() {
        return newState;
    }

    public int getOldState() {
        return oldState;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }
}
