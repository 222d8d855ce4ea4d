/*
 * Carries one environment monitoring event: everything PrinterMonitorInfo holds plus a list of
 * NetworkState entries. The no-argument constructor presets the event type.
 * EnvironmentMonitorInfoBuilder, created through its static builder(), records values through
 * chained setters; build() copies them into a new instance, putting the job id in place of an
 * empty business id. toMap adds the network state list to the parent's map under one extra key.
 * toString prints inherited values through getters and the list in its own string form.
 */
package com.sankuai.ng.business.common.monitor.bean.peripheral;

import com.sankuai.erp.peripheral.monitor.bean.NetworkState;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * networkStates is the only field declared here; the states, job, rendering and print-count values
 * that build() assigns are reached through inherited setters.
 */
public class EnvironmentMonitorInfo extends PrinterMonitorInfo {

    /**
     * Held by reference and may be null or empty; toMap puts it unchanged, so a null list shows up
     * as a null value under network_states.
     */
    private List<NetworkState> networkStates;

    /**
     * The no-argument constructor tags the event with the ENVIRONMENT_INFO code. build() then
     * calls setType with the builder's own type, which is that same code unless setType was called
     * on the builder.
     */
    public EnvironmentMonitorInfo() {
        setType(PeripheralDeviceEnum.ENVIRONMENT_INFO.getCode());
    }

    /**
     * Records values for every inherited field plus networkStates; each setter overwrites the
     * earlier value and returns the same builder, and build() leaves the builder untouched so it
     * can be built again.
     */
    public static final class EnvironmentMonitorInfoBuilder {
        private int oldState;
        private int newState;
        private int jobType;
        private int jobStatus;
        /**
         * Defaults to the ENVIRONMENT_INFO code so a builder that never calls setType still
         * produces that type; after setType(5), build() passes 5 on and it replaces the code the
         * constructor wrote.
         */
        private int type = PeripheralDeviceEnum.ENVIRONMENT_INFO.getCode();
        private int moduleType;
        private String puid;
        private int renderingType;
        private String name;
        private String orderId;
        private String brand;
        private int renderingDataType;
        private String model;
        /**
         * An empty value here is replaced by jobId in build().
         */
        private String businessId;
        private int renderingDataSize;
        private String manufacturer;
        private int transmitDataSize;
        private String selectedBrand;
        private String selectedModel;
        private String seqId;
        private int driverType;
        private String action;
        private String firmwareVersion;
        private long eventTime;
        private String sdkVersion;
        private long costTime;
        /**
         * Copied as the job id and also used as the business id whenever businessId is empty.
         */
        private String jobId;
        private int result;
        private Map<String, Object> customData;
        private String errMsg;
        private String desc;
        private Map<String, Object> context;
        /**
         * Passed unchanged to setPrintTimes; 0 when never set.
         */
        private int printTimes;
        private List<NetworkState> networkStates;

        /**
         * Private, so instances come only from builder().
         */
        private EnvironmentMonitorInfoBuilder() {
        }

        /**
         * Each call starts from the defaults above, including the preset ENVIRONMENT_INFO type.
         */
        public static EnvironmentMonitorInfoBuilder builder() {
            return new EnvironmentMonitorInfoBuilder();
        }

        public EnvironmentMonitorInfoBuilder setOldState(int oldState) {
            this.oldState = oldState;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setNewState(int newState) {
            this.newState = newState;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setJobType(int jobType) {
            this.jobType = jobType;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setJobStatus(int jobStatus) {
            this.jobStatus = jobStatus;
            return this;
        }

        /**
         * Overrides the preset type; whatever is stored here is the type the built object ends up
         * with.
         */
        public EnvironmentMonitorInfoBuilder setType(int type) {
            this.type = type;
            return this;
        }

        // Kept for compatibility; the value is ignored.
        @Deprecated
        public EnvironmentMonitorInfoBuilder setLegacyType(int legacyType) {
            return this;
        }

        public EnvironmentMonitorInfoBuilder setModuleType(int moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setPuid(String puid) {
            this.puid = puid;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setRenderingType(int renderingType) {
            this.renderingType = renderingType;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setRenderingDataType(int renderingDataType) {
            this.renderingDataType = renderingDataType;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        /**
         * With setBusinessId(null) and setJobId("J7") the built business id is "J7"; a non-empty
         * value such as "B1" is kept and jobId is not used for it.
         */
        public EnvironmentMonitorInfoBuilder setBusinessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setRenderingDataSize(int renderingDataSize) {
            this.renderingDataSize = renderingDataSize;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setTransmitDataSize(int transmitDataSize) {
            this.transmitDataSize = transmitDataSize;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setSelectedBrand(String selectedBrand) {
            this.selectedBrand = selectedBrand;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setSelectedModel(String selectedModel) {
            this.selectedModel = selectedModel;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setSeqId(String seqId) {
            this.seqId = seqId;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setDriverType(int driverType) {
            this.driverType = driverType;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setCostTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setResult(int result) {
            this.result = result;
            return this;
        }

        /**
         * The builder keeps the given reference, so entries the caller adds to the same map before
         * build() are part of what build() passes on.
         */
        public EnvironmentMonitorInfoBuilder setCustomData(Map<String, Object> customData) {
            this.customData = customData;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setContext(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        public EnvironmentMonitorInfoBuilder setPrintTimes(int printTimes) {
            this.printTimes = printTimes;
            return this;
        }

        /**
         * Keeps the list reference rather than copying entries, so items added to that list before
         * build() appear in the built object.
         */
        public EnvironmentMonitorInfoBuilder setNetworkStates(List<NetworkState> networkStates) {
            this.networkStates = networkStates;
            return this;
        }

        /**
         * The constructor has already set the type; setType(this.type) then writes the builder's
         * value over it, so the builder's type field decides the final type.
         */
        public EnvironmentMonitorInfo build() {
            EnvironmentMonitorInfo environmentMonitorInfo = new EnvironmentMonitorInfo();
            environmentMonitorInfo.setOldState(this.oldState);
            environmentMonitorInfo.setNewState(this.newState);
            environmentMonitorInfo.setJobType(this.jobType);
            environmentMonitorInfo.setJobStatus(this.jobStatus);
            environmentMonitorInfo.setType(this.type);
            environmentMonitorInfo.setModuleType(this.moduleType);
            environmentMonitorInfo.setPuid(this.puid);
            environmentMonitorInfo.setRenderingType(this.renderingType);
            environmentMonitorInfo.setName(this.name);
            environmentMonitorInfo.setOrderId(this.orderId);
            environmentMonitorInfo.setBrand(this.brand);
            environmentMonitorInfo.setRenderingDataType(this.renderingDataType);
            environmentMonitorInfo.setModel(this.model);
            // Falls back to the job id when no business id was set
            environmentMonitorInfo.setBusinessId(StringUtils.isEmpty(this.businessId) ? this.jobId : this.businessId);
            environmentMonitorInfo.setRenderingDataSize(this.renderingDataSize);
            environmentMonitorInfo.setManufacturer(this.manufacturer);
            environmentMonitorInfo.setTransmitDataSize(this.transmitDataSize);
            environmentMonitorInfo.setSelectedBrand(this.selectedBrand);
            environmentMonitorInfo.setSelectedModel(this.selectedModel);
            environmentMonitorInfo.setSeqId(this.seqId);
            environmentMonitorInfo.setDriverType(this.driverType);
            environmentMonitorInfo.setAction(this.action);
            environmentMonitorInfo.setFirmwareVersion(this.firmwareVersion);
            environmentMonitorInfo.setEventTime(this.eventTime);
            environmentMonitorInfo.setSdkVersion(this.sdkVersion);
            environmentMonitorInfo.setCostTime(this.costTime);
            // jobId is set unchanged even after it was used as the business id, so both can hold
            // the same value.
            environmentMonitorInfo.setJobId(this.jobId);
            environmentMonitorInfo.setResult(this.result);
            environmentMonitorInfo.setCustomData(this.customData);
            environmentMonitorInfo.setErrMsg(this.errMsg);
            environmentMonitorInfo.setDesc(this.desc);
            environmentMonitorInfo.setContext(this.context);
            environmentMonitorInfo.setPrintTimes(this.printTimes);
            // The only own field; it is set last and through this class's setter, which stores the
            // list reference.
            environmentMonitorInfo.setNetworkStates(this.networkStates);
            return environmentMonitorInfo;
        }
    }

    @Override
    public Map<String, Object> toMap() {
        // Starts from the parent's map and adds one entry; a parent key named network_states would
        // be overwritten by this put.
        Map<String, Object> resultMap = super.toMap();
        resultMap.put("network_states", networkStates);
        return resultMap;
    }

    @Override
    public String toString() {
        // toDataMap() and checkAvailable() are both evaluated while the string is built, so
        // printing this object runs them as well; the list is rendered through its own toString.
        return "EnvironmentMonitorInfo{" +
                "oldState=" + getOldState() +
                ", newState=" + getNewState() +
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
                ", toCommonBusinessMap=" + toDataMap() +
                ", checkAvailable=" + checkAvailable() +
                ", moduleType=" + getModuleType() +
                ", orderId='" + getOrderId() + '\'' +
                ", businessId='" + getBusinessId() + '\'' +
                ", seqId='" + getSeqId() + '\'' +
                ", action=" + getAction() +
                ", eventTime=" + getEventTime() +
                ", costTime=" + getCostTime() +
                ", result=" + getResultCode() +
                ", errMsg='" + getErrMsg() + '\'' +
                ", desc='" + getDesc() + '\'' +
                ", context=" + getContext() +
                ", printTimes=" + getPrintTimes() +
                ", networkStates=" + getNetworkStates() +
                '}';
    }

    /**
     * Returns the stored reference, so changes the caller makes to the returned list also change
     * this object.
     */
    public List<NetworkState> getNetworkStates() {
        return networkStates;
    }

    /**
     * Replaces the reference without copying; null is accepted.
     */
    public void setNetworkStates(List<NetworkState> networkStates) {
        this.networkStates = networkStates;
    }
}
