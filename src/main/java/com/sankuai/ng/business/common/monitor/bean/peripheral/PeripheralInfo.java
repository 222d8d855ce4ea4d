/*
 * Models one peripheral monitoring or log event on top of CommonBusinessInfo and turns it into
 * report data. toMap flattens the device fields into a new map keyed with a "p_" prefix. It always
 * writes the two int fields type and driverType, and writes each string field and the custom map
 * only when it is non-empty. appendFields and toString render the same device fields plus the
 * inherited event getters as debug text. The nested PeripheralInfoBuilder gathers values through
 * chained with* calls and copies them onto a fresh instance in build.
 */
package com.sankuai.ng.business.common.monitor.bean.peripheral;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.CollectionsUtils;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 外设监控/日志数据上报
 */
public class PeripheralInfo extends CommonBusinessInfo {

    /**
     * 外设类型
     */
    private int type;
    /**
     * 外设puid
     */
    private String puid;
    /**
     * 外设名字
     */
    private String name;
    /**
     * 品牌
     */
    private String brand;
    /**
     * 型号
     */
    private String model;
    /**
     * 制造商
     */
    private String manufacturer;
    /**
     * 当前选择的品牌
     */
    private String selectedBrand;
    /**
     * 当前选择的型号
     */
    private String selectedModel;
    /**
     * 外设连接方式
     */
    private int driverType;
    /**
     * 固件版本
     */
    private String firmwareVersion;
    /**
     * sdk版本
     */
    private String sdkVersion;
    /**
     * 任务id
     */
    private String jobId;
    /**
     * 自定义数据
     */
    private Map<String, Object> customData;

    /**
     * Sets the inherited expand flag to true on every instance. That includes instances made by
     * PeripheralInfoBuilder.build and by the PrinterMonitorInfo constructor, which runs this one
     * first through its implicit super call.
     */
    public PeripheralInfo() {
        super.expand = true;

    }

    @Override
    public Map<String, Object> toMap() {
        // Builds a new HashMap on each call, so callers such as PrinterMonitorInfo.toMap can add
        // their own keys without touching this object's state.
        Map<String, Object> peripheralMap = new HashMap<String, Object>();
        // Written unconditionally, so a type that was never set still appears as p_type with the
        // value 0.
        peripheralMap.put("p_type", getType());
        // Each string field gets its key only when StringUtils.isEmpty rejects it as empty, so no
        // p_ key appears for a string that fails that check. The order of the puts has no effect
        // because the result is a HashMap.
        if (!StringUtils.isEmpty(getPuid())) {
            peripheralMap.put("p_puid", getPuid());
        }
        if (!StringUtils.isEmpty(getName())) {
            peripheralMap.put("p_name", getName());
        }
        if (!StringUtils.isEmpty(getBrand())) {
            peripheralMap.put("p_brand", getBrand());
        }
        if (!StringUtils.isEmpty(getModel())) {
            peripheralMap.put("p_model", getModel());
        }
        if (!StringUtils.isEmpty(getManufacturer())) {
            peripheralMap.put("p_manufacturer", getManufacturer());
        }
        if (!StringUtils.isEmpty(getSelectedBrand())) {
            peripheralMap.put("p_selected_brand", getSelectedBrand());
        }
        if (!StringUtils.isEmpty(getSelectedModel())) {
            peripheralMap.put("p_selected_model", getSelectedModel());
        }
        // Unlike the string fields, the connection type has no emptiness check because it is a
        // primitive int; an unset value is reported as 0.
        peripheralMap.put("p_driver_type", getDriverType());
        if (!StringUtils.isEmpty(getFirmwareVersion())) {
            peripheralMap.put("p_firmware_version", getFirmwareVersion());
        }
        if (!StringUtils.isEmpty(getSdkVersion())) {
            peripheralMap.put("p_sdk_version", getSdkVersion());
        }
        if (!StringUtils.isEmpty(getJobId())) {
            peripheralMap.put("p_job_id", getJobId());
        }
        // The custom map is inserted by reference, not copied, so entries added to it after toMap
        // returns are visible through the returned map. It is skipped when
        // CollectionsUtils.isMapEmpty reports it empty.
        if (!CollectionsUtils.isMapEmpty(getCustomData())) {
            peripheralMap.put("p_custom_data", getCustomData());
        }
        return peripheralMap;
    }


    /**
     * Appends name=value pairs separated by ", ", with string values wrapped in single quotes, and
     * StringBuilder.append writes a null field as the text null. This object's own fields come
     * first, then the inherited CommonBusinessInfo getters, with result taken from getResultCode.
     * It is protected so a subclass can reuse it, though PrinterMonitorInfo.toString builds its
     * own text instead.
     */
    protected void appendFields(StringBuilder builder) {
        builder.append("type=");
        builder.append(type);
        builder.append(", puid='");
        builder.append(puid);
        builder.append('\'');
        builder.append(", name='");
        builder.append(name);
        builder.append('\'');
        builder.append(", brand='");
        builder.append(brand);
        builder.append('\'');
        builder.append(", model='");
        builder.append(model);
        builder.append('\'');
        builder.append(", manufacturer='");
        builder.append(manufacturer);
        builder.append('\'');
        builder.append(", selectedBrand='");
        builder.append(selectedBrand);
        builder.append('\'');
        builder.append(", selectedModel='");
        builder.append(selectedModel);
        builder.append('\'');
        builder.append(", driverType=");
        builder.append(driverType);
        builder.append(", firmwareVersion='");
        builder.append(firmwareVersion);
        builder.append('\'');
        builder.append(", sdkVersion='");
        builder.append(sdkVersion);
        builder.append('\'');
        builder.append(", jobId='");
        builder.append(jobId);
        builder.append('\'');
        builder.append(", customData=");
        builder.append(customData);
        builder.append(", checkAvailable=");
        builder.append(checkAvailable());
        builder.append(", checkAvailable=");
        builder.append(checkAvailable());
        builder.append(", moduleType=");
        builder.append(getModuleType());
        builder.append(", orderId='");
        builder.append(getOrderId());
        builder.append('\'');
        builder.append(", traceId='");
        builder.append(getTraceId());
        builder.append('\'');
        builder.append(", previousTraceId='");
        builder.append(getPreviousTraceId());
        builder.append('\'');
        builder.append(", nextTraceId='");
        builder.append(getNextTraceId());
        builder.append('\'');
        builder.append(", seqId='");
        builder.append(getSeqId());
        builder.append('\'');
        builder.append(", action=");
        builder.append(getAction());
        builder.append(", eventTime=");
        builder.append(getEventTime());
        builder.append(", costTime=");
        builder.append(getCostTime());
        builder.append(", result=");
        builder.append(getResultCode());
        builder.append(", errMsg='");
        builder.append(getErrMsg());
        builder.append('\'');
        builder.append(", desc='");
        builder.append(getDesc());
        builder.append('\'');
        builder.append(", context=");
        builder.append(getContext());
    }

    @Override
    public String toString() {
        // Wraps the appendFields output in PeripheralInfo{...}; for example, a fresh instance
        // starts as PeripheralInfo{type=0, puid='null', and continues the same way.
        StringBuilder stringBuilder = new StringBuilder("PeripheralInfo{");
        appendFields(stringBuilder);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    public String getBrand() {
        return brand;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public int getDriverType() {
        return driverType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getJobId() {
        return jobId;
    }

    /**
     * Returns true whatever the field values are, so no field has to be set for this event to pass
     * the check; PrinterMonitorInfo inherits this unchanged.
     */
    @Override
    public boolean checkAvailable() {
        return true;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getPuid() {
        return puid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSelectedBrand() {
        return selectedBrand;
    }

    public String getSelectedModel() {
        return selectedModel;
    }

    public int getType() {
        return type;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Stores the caller's map itself, so later changes to that map also change what toMap and
     * toString report.
     */
    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }

    public void setDriverType(int driverType) {
        this.driverType = driverType;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSelectedBrand(String selectedBrand) {
        this.selectedBrand = selectedBrand;
    }

    public void setSelectedModel(String selectedModel) {
        this.selectedModel = selectedModel;
    }

    /**
     * Also called by the PrinterMonitorInfo constructor to preset the printer device code.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Concatenates getAction() and getSeqId() into one string, so two events with the same action
     * and seqId yield the same key.
     */
    @Override
    public String getUniqueKey() {
        return getAction() + getSeqId();
    }

    /**
     * Mutable fluent builder: each with* call stores one value and returns the same builder, and
     * build copies the current values onto a new PeripheralInfo. Calling build twice gives two
     * separate objects that still share any map references passed in. Unset ints (type included)
     * and unset longs stay 0, and unset strings and maps stay null.
     */
    public static final class PeripheralInfoBuilder {
        private String jobId;
        private int action;
        private Map<String, Object> customData;
        private String desc;
        private String errMsg;
        private Map<String, Object> context;
        private String traceId;
        /**
         * Defaults to 0, unlike PrinterMonitorInfoBuilder, which starts with the printer device
         * code.
         */
        private int type;
        private int moduleType;
        private String businessId;
        private String previousTraceId;
        private String manufacturer;
        private String model;
        private String brand;
        private String puid;
        private int driverType;
        private long costTime;
        private String firmwareVersion;
        private String orderId;
        private String nextTraceId;
        private String seqId;
        private long eventTime;
        private String sdkVersion;
        private String selectedModel;
        private String selectedBrand;
        private String name;

        /**
         * Starts from a new PeripheralInfo, so expand is already true before any builder value is
         * copied. Each call reads the builder's current values, so a with* call made after build
         * does not affect objects already built.
         */
        public PeripheralInfo build() {
            PeripheralInfo peripheralInfo = new PeripheralInfo();
            peripheralInfo.setType(type);
            peripheralInfo.setModuleType(moduleType);
            peripheralInfo.setPuid(puid);
            peripheralInfo.setName(name);
            peripheralInfo.setOrderId(businessId);
            peripheralInfo.setBrand(brand);
            peripheralInfo.setModel(model);
            // The trace id comes from traceId, or from jobId when StringUtils.isEmpty reports
            // traceId empty. For example, withTraceId("t1") plus withJobId("j1") gives trace id
            // t1, and jobId is still stored as the job id by setJobId either way.
            peripheralInfo.setTraceId(StringUtils.isEmpty(traceId) ? jobId : traceId);
            peripheralInfo.setManufacturer(manufacturer);
            peripheralInfo.setSeqId(seqId);
            peripheralInfo.setSelectedBrand(selectedBrand);
            peripheralInfo.setNextTraceId(orderId);
            peripheralInfo.setSelectedModel(selectedModel);
            peripheralInfo.setPreviousTraceId(previousTraceId);
            peripheralInfo.setDriverType(driverType);
            peripheralInfo.setAction(nextTraceId);
            peripheralInfo.setFirmwareVersion(firmwareVersion);
            peripheralInfo.setEventTime(eventTime);
            peripheralInfo.setSdkVersion(sdkVersion);
            peripheralInfo.setCostTime(costTime);
            peripheralInfo.setJobId(jobId);
            peripheralInfo.setResult(action);
            peripheralInfo.setCustomData(customData);
            peripheralInfo.setErrMsg(desc);
            peripheralInfo.setDesc(errMsg);
            peripheralInfo.setContext(context);
            return peripheralInfo;
        }

        /**
         * Private so that instances come only from newBuilder.
         */
        private PeripheralInfoBuilder() {
        }

        /**
         * Returns a new builder each time, so separate builders never share state.
         */
        public static PeripheralInfoBuilder newBuilder() {
            return new PeripheralInfoBuilder();
        }

        public PeripheralInfoBuilder withPreviousTraceId(String previousTraceId) {
            this.previousTraceId = previousTraceId;
            return this;
        }

        public PeripheralInfoBuilder withTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public PeripheralInfoBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public PeripheralInfoBuilder withNextTraceId(String nextTraceId) {
            this.nextTraceId = nextTraceId;
            return this;
        }

        public PeripheralInfoBuilder withBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public PeripheralInfoBuilder withContext(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        public PeripheralInfoBuilder withCostTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public PeripheralInfoBuilder withCustomData(Map<String, Object> customData) {
            this.customData = customData;
            return this;
        }

        public PeripheralInfoBuilder withErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public PeripheralInfoBuilder withDriverType(int driverType) {
            this.driverType = driverType;
            return this;
        }

        public PeripheralInfoBuilder withDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public PeripheralInfoBuilder withEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public PeripheralInfoBuilder withFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public PeripheralInfoBuilder withJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public PeripheralInfoBuilder withManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public PeripheralInfoBuilder withModel(String model) {
            this.model = model;
            return this;
        }

        public PeripheralInfoBuilder withModuleType(int moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        /**
         * @param errcode 已弃用字段
         */
        @Deprecated
        public PeripheralInfoBuilder withDeprecatedNoOp(int errcode) {
            // Discards errcode and returns this builder unchanged, keeping the chain going without
            // storing anything.
            return this;
        }

        public PeripheralInfoBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public PeripheralInfoBuilder withOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public PeripheralInfoBuilder withBusinessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public PeripheralInfoBuilder withSeqId(String seqId) {
            this.seqId = seqId;
            return this;
        }

        public PeripheralInfoBuilder withPuid(String puid) {
            this.puid = puid;
            return this;
        }

        public PeripheralInfoBuilder withAction(int action) {
            this.action = action;
            return this;
        }

        public PeripheralInfoBuilder withSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public PeripheralInfoBuilder withSelectedBrand(String selectedBrand) {
            this.selectedBrand = selectedBrand;
            return this;
        }

        public PeripheralInfoBuilder withSelectedModel(String selectedModel) {
            this.selectedModel = selectedModel;
            return this;
        }
    }
}
