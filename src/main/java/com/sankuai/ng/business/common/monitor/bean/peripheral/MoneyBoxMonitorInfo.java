/*
 * Describes one cash-drawer (money box) monitoring record on top of the shared PeripheralInfo
 * fields, with its type preset to the MONEYBOX code, 2. Callers get a MoneyBoxMonitorInfoBuilder
 * through builder(), chain setters that only fill builder fields, and then call build(). build()
 * creates the record and copies each builder field into it through the inherited setters. The only
 * derived value is the trace id, which may come from the job id. toString lists the inherited
 * values as text, and toMap returns the parent's map unchanged.
 */
package com.sankuai.ng.business.common.monitor.bean.peripheral;

import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

public class MoneyBoxMonitorInfo extends PeripheralInfo {

    /**
     * Presets the type so that a record created directly, without the builder, is already tagged
     * as a money box (code 2). Every other inherited field keeps whatever PeripheralInfo gives it.
     */
    public MoneyBoxMonitorInfo() {
        this.setType(PeripheralDeviceEnum.MONEYBOX.getCode());
    }

    /**
     * Reads every value through the inherited getters, so the text reflects the record's current
     * state rather than what the builder held. checkAvailable() is a method call, so printing runs
     * it and shows its result at that moment.
     */
    @Override
    public String toString() {
        return "MoneyBoxMonitorInfo{" +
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
     * Adds no money-box entries of its own: the map is exactly what PeripheralInfo.toMap builds
     * from the inherited fields.
     */
    @Override
    public Map<String, Object> toMap() {
        return super.toMap();
    }

    /**
     * Holds values in its own fields and hands them to a record only in build(). Setters do no
     * validation, and the last call for a field wins, so setting the same field twice keeps the
     * second value.
     */
    public static final class MoneyBoxMonitorInfoBuilder {
        /**
         * A setter that is never called leaves its field at the Java default: 0 for the numbers
         * and null for strings and maps, except type, which starts at the MONEYBOX code. build()
         * copies these defaults as they are.
         */
        private int type = PeripheralDeviceEnum.MONEYBOX.getCode();
        private String puid;
        private String name;
        private String brand;
        private String model;
        private String manufacturer;
        private String selectedBrand;
        private String selectedModel;
        private int driverType;
        private String firmwareVersion;
        private String sdkVersion;
        private String jobId;
        private Map<String, Object> customData;
        private int moduleType;
        private String orderId;
        private String traceId;
        private String previousTraceId;
        private String nextTraceId;
        private String seqId;
        private String action;
        private long eventTime;
        private long costTime;
        private int result;
        private String errMsg;
        private String desc;
        private Map<String, Object> context;

        /**
         * Private, so builder() is the only way to get an instance.
         */
        private MoneyBoxMonitorInfoBuilder() {
        }

        /**
         * Each call returns a fresh builder with only type preset, so separate builders share no
         * state.
         */
        public static MoneyBoxMonitorInfoBuilder builder() {
            return new MoneyBoxMonitorInfoBuilder();
        }

        public MoneyBoxMonitorInfoBuilder setSeqId(String seqId) {
            this.seqId = seqId;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        /**
         * Accepts any int and checks nothing against PeripheralDeviceEnum, so a caller can build a
         * record tagged with another device code, e.g. 1 (PRINTER).
         */
        public MoneyBoxMonitorInfoBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setContext(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setCostTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setCustomData(Map<String, Object> customData) {
            this.customData = customData;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setDriverType(int driverType) {
            this.driverType = driverType;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setModuleType(int moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        /**
         * Stores nothing: the argument is dropped and the builder is returned as it was. The built
         * record is therefore the same whether or not this is called.
         */
        @Deprecated
        public MoneyBoxMonitorInfoBuilder setLegacyType(int legacyType) {
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setNextTraceId(String nextTraceId) {
            this.nextTraceId = nextTraceId;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setPreviousTraceId(String previousTraceId) {
            this.previousTraceId = previousTraceId;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setPuid(String puid) {
            this.puid = puid;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setResult(int result) {
            this.result = result;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setSelectedBrand(String selectedBrand) {
            this.selectedBrand = selectedBrand;
            return this;
        }

        public MoneyBoxMonitorInfoBuilder setSelectedModel(String selectedModel) {
            this.selectedModel = selectedModel;
            return this;
        }

        /**
         * Each call makes a new record from the builder's current fields, so one builder can
         * produce several records. Setters called afterwards change only the builder, not records
         * already built. The map references are passed to the record's setters as they are.
         */
        public MoneyBoxMonitorInfo build() {
            MoneyBoxMonitorInfo moneyBoxMonitorInfo = new MoneyBoxMonitorInfo();
            // Replaces the MONEYBOX code preset by the constructor with the builder's type. That
            // type stays the MONEYBOX code unless setType is called.
            moneyBoxMonitorInfo.setType(this.type);
            // Every remaining field is copied even when it was never set, so a builder default of
            // 0 or null overwrites whatever PeripheralInfo may have put there.
            moneyBoxMonitorInfo.setModuleType(this.moduleType);
            moneyBoxMonitorInfo.setPuid(this.puid);
            moneyBoxMonitorInfo.setName(this.name);
            moneyBoxMonitorInfo.setOrderId(this.orderId);
            moneyBoxMonitorInfo.setBrand(this.brand);
            moneyBoxMonitorInfo.setModel(this.model);
            // falls back to the job id when no trace id was given
            moneyBoxMonitorInfo.setTraceId(StringUtils.isEmpty(this.traceId) ? this.jobId : this.traceId);
            moneyBoxMonitorInfo.setManufacturer(this.manufacturer);
            moneyBoxMonitorInfo.setPreviousTraceId(this.previousTraceId);
            moneyBoxMonitorInfo.setSelectedBrand(this.selectedBrand);
            moneyBoxMonitorInfo.setNextTraceId(this.nextTraceId);
            moneyBoxMonitorInfo.setSelectedModel(this.selectedModel);
            moneyBoxMonitorInfo.setSeqId(this.seqId);
            moneyBoxMonitorInfo.setDriverType(this.driverType);
            moneyBoxMonitorInfo.setAction(this.action);
            moneyBoxMonitorInfo.setFirmwareVersion(this.firmwareVersion);
            moneyBoxMonitorInfo.setEventTime(this.eventTime);
            moneyBoxMonitorInfo.setSdkVersion(this.sdkVersion);
            moneyBoxMonitorInfo.setCostTime(this.costTime);
            // jobId is also stored in its own field, so a record whose trace id came from the job
            // id carries the same value in both.
            moneyBoxMonitorInfo.setJobId(this.jobId);
            moneyBoxMonitorInfo.setResult(this.result);
            moneyBoxMonitorInfo.setCustomData(this.customData);
            moneyBoxMonitorInfo.setErrMsg(this.errMsg);
            moneyBoxMonitorInfo.setDesc(this.desc);
            moneyBoxMonitorInfo.setContext(this.context);
            return moneyBoxMonitorInfo;
        }
    }
}
