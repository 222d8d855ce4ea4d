/*
 * Describes one electronic-scale monitoring event: the scale's model code and its state before and
 * after a change, layered on the shared peripheral fields of PeripheralInfo. Callers normally fill
 * a ScaleMonitorInfoBuilder through its chained setters and call build(), which creates a fresh
 * ScaleMonitorInfo and copies each collected value across. toMap() extends the parent's map with
 * the three scale keys, and toString() renders the same data for logs. The device type is preset
 * to the scale code both in the constructor and in the builder, so a caller sets it only to
 * override it.
 */
package com.sankuai.ng.business.common.monitor.bean.peripheral;

import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * 电子秤PeripheralMonitorInfo
 */
public class ScaleMonitorInfo extends PeripheralInfo {
    /**
     * 设备型号
     */
    private int dataModel;

    /**
     * 称的旧状态
     */
    private int oldState;

    /**
     * 称的新状态
     */
    private int newState;

    @Override
    public Map<String, Object> toMap() {
        // Puts the scale keys into the map returned by super.toMap(), so they sit beside the
        // shared peripheral keys, and a parent key with the same name would be replaced by
        // Map.put. The three ints are boxed, so values never set appear as 0 rather than being
        // left out.
        Map<String, Object> params = super.toMap();

        params.put("p_data_model", dataModel);
        params.put("p_old_state", oldState);
        params.put("p_new_state", newState);
        return params;
    }

    public ScaleMonitorInfo() {
        super();
        // Stamps the scale code at construction, so an instance made with new, not only one made
        // through the builder, already reports itself as a scale.
        setType(PeripheralDeviceEnum.SCALE.getCode());
    }

    /**
     * Collects values in its own fields and writes them to a new ScaleMonitorInfo only inside
     * build(), so setters called after build() do not change objects already built.
     */
    public static final class ScaleMonitorInfoBuilder {
        /**
         * 设备型号
         */
        private int dataModel;

        /**
         * 称的旧状态
         */
        private int oldState;

        /**
         * 称的新状态
         */
        private int newState;

        /**
         * 设备类型
         */
        private int type = PeripheralDeviceEnum.SCALE.getCode();

        /**
         * Like every int field here, it reaches the built object as 0 when its setter is never
         * called.
         */
        private int moduleType;

        /**
         * 设备puid
         */
        private String puid;

        /**
         * 设备名称
         */
        private String name;

        /**
         * 当前操作对应的订单id
         */
        private String orderId;

        /**
         * 品牌
         */
        private String brand;

        /**
         * 型号
         */
        private String model;

        private String traceId;

        private String manufacturer;

        private String previousTraceId;

        private String selectedBrand;

        private String nextTraceId;

        private String selectedModel;

        private String seqId;

        /**
         * 驱动类型
         */
        private int driverType;

        /**
         * 行为
         */
        private String action;
        /**
         * 固件版本
         */
        private String firmwareVersion;
        /**
         * 事件触发时间
         */
        private long eventTime;
        /**
         * 设备相关sdk的版本
         */
        private String sdkVersion;
        /**
         * 设备真实操作耗时(ms)
         */
        private long costTime;
        /**
         * 打印任务id
         */
        private String jobId;
        /**
         * 事件状态结果
         */
        private int result;
        /**
         * 自定义参数
         */
        private Map<String, Object> customData;
        /**
         * 错误信息
         */
        private String errMsg;
        /**
         * 事件描述
         */
        private String desc;
        /**
         * 事件上下文数据
         */
        private Map<String, Object> context;

        /**
         * Private, so builders come only from newBuilder().
         */
        private ScaleMonitorInfoBuilder() {
        }

        /**
         * Each call returns a separate builder with type preset to the scale code and every other
         * field zero or null.
         */
        public static ScaleMonitorInfoBuilder newBuilder() {
            return new ScaleMonitorInfoBuilder();
        }

        /**
         * Each setter stores its argument and returns this builder so calls can be chained; none
         * checks its input, so null strings and maps pass straight through to build().
         */
        public ScaleMonitorInfoBuilder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public ScaleMonitorInfoBuilder setSelectedBrand(String selectedBrand) {
            this.selectedBrand = selectedBrand;
            return this;
        }

        public ScaleMonitorInfoBuilder setSelectedModel(String selectedModel) {

            this.selectedModel = selectedModel;
            return this;
        }


        public ScaleMonitorInfoBuilder setSeqId(String seqId) {

            this.seqId = seqId;
            return this;
        }

        public ScaleMonitorInfoBuilder setTraceId(String traceId) {

            this.traceId = traceId;
            return this;
        }

        /**
         * Overrides the scale code preset in the field initializer; build() writes whatever is
         * left here over the code the ScaleMonitorInfo constructor already set.
         */
        public ScaleMonitorInfoBuilder setType(int type) {

            this.type = type;
            return this;
        }

        public ScaleMonitorInfoBuilder setAction(String action) {

            this.action = action;
            return this;
        }

        public ScaleMonitorInfoBuilder setBrand(String brand) {

            this.brand = brand;
            return this;
        }

        public ScaleMonitorInfoBuilder setContext(Map<String, Object> context) {

            this.context = context;
            return this;
        }

        public ScaleMonitorInfoBuilder setCostTime(long costTime) {

            this.costTime = costTime;
            return this;
        }

        public ScaleMonitorInfoBuilder setCustomData(Map<String, Object> customData) {

            this.customData = customData;
            return this;
        }

        public ScaleMonitorInfoBuilder setDataModel(int dataModel) {

            this.dataModel = dataModel;
            return this;
        }

        public ScaleMonitorInfoBuilder setDesc(String desc) {

            this.desc = desc;
            return this;
        }

        public ScaleMonitorInfoBuilder setDriverType(int driverType) {

            this.driverType = driverType;
            return this;
        }

        public ScaleMonitorInfoBuilder setErrMsg(String errMsg) {

            this.errMsg = errMsg;
            return this;
        }

        public ScaleMonitorInfoBuilder setEventTime(long eventTime) {

            this.eventTime = eventTime;
            return this;
        }

        public ScaleMonitorInfoBuilder setFirmwareVersion(String firmwareVersion) {

            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public ScaleMonitorInfoBuilder setJobId(String jobId) {

            this.jobId = jobId;
            return this;
        }

        public ScaleMonitorInfoBuilder setManufacturer(String manufacturer) {

            this.manufacturer = manufacturer;
            return this;
        }

        public ScaleMonitorInfoBuilder setModel(String model) {

            this.model = model;
            return this;
        }

        public ScaleMonitorInfoBuilder setModuleType(int moduleType) {

            this.moduleType = moduleType;
            return this;
        }

        @Deprecated
        public ScaleMonitorInfoBuilder setReserved(int reserved) {
            return this;
        }

        public ScaleMonitorInfoBuilder setName(String name) {

            this.name = name;
            return this;
        }

        public ScaleMonitorInfoBuilder setNewState(int newState) {

            this.newState = newState;
            return this;
        }

        public ScaleMonitorInfoBuilder setNextTraceId(String nextTraceId) {

            this.nextTraceId = nextTraceId;
            return this;
        }

        public ScaleMonitorInfoBuilder setOldState(int oldState) {

            this.oldState = oldState;
            return this;
        }

        public ScaleMonitorInfoBuilder setOrderId(String orderId) {

            this.orderId = orderId;
            return this;
        }

        public ScaleMonitorInfoBuilder setPreviousTraceId(String previousTraceId) {

            this.previousTraceId = previousTraceId;
            return this;
        }

        public ScaleMonitorInfoBuilder setPuid(String puid) {

            this.puid = puid;
            return this;
        }

        public ScaleMonitorInfoBuilder setResult(int result) {

            this.result = result;
            return this;
        }

        /**
         * Assigns every stored field onto a newly constructed object, so calling build() twice
         * yields two separate instances with the same values. Example: with traceId null and jobId
         * "J1", the result carries "J1" in both traceId and jobId; with traceId "T1" it keeps "T1"
         * and jobId stays "J1".
         */
        public ScaleMonitorInfo build() {
            ScaleMonitorInfo ScaleMonitorInfo = new ScaleMonitorInfo();
            // Replaces the code the constructor set; the value differs only if setType was called
            // on the builder.
            ScaleMonitorInfo.setType(this.type);
            ScaleMonitorInfo.setModuleType(this.moduleType);
            ScaleMonitorInfo.setPuid(this.puid);
            ScaleMonitorInfo.setName(this.name);
            ScaleMonitorInfo.setOrderId(this.orderId);
            ScaleMonitorInfo.setBrand(this.brand);
            ScaleMonitorInfo.setModel(this.model);
            // traceId 为空时以 jobId 代替
            ScaleMonitorInfo.setTraceId(
                    StringUtils.isEmpty(this.traceId) ? this.jobId : this.traceId);
            ScaleMonitorInfo.setManufacturer(this.manufacturer);
            ScaleMonitorInfo.setPreviousTraceId(this.previousTraceId);
            ScaleMonitorInfo.setSelectedBrand(this.selectedBrand);
            ScaleMonitorInfo.setNextTraceId(this.nextTraceId);
            ScaleMonitorInfo.setSelectedModel(this.selectedModel);
            ScaleMonitorInfo.setSeqId(this.seqId);
            ScaleMonitorInfo.setDriverType(this.driverType);
            ScaleMonitorInfo.setAction(this.action);
            ScaleMonitorInfo.setFirmwareVersion(this.firmwareVersion);

            ScaleMonitorInfo.setEventTime(this.eventTime);
            ScaleMonitorInfo.setSdkVersion(this.sdkVersion);
            ScaleMonitorInfo.setCostTime(this.costTime);
            ScaleMonitorInfo.setJobId(this.jobId);
            ScaleMonitorInfo.setResult(this.result);
            ScaleMonitorInfo.setCustomData(this.customData);
            ScaleMonitorInfo.setErrMsg(this.errMsg);
            ScaleMonitorInfo.setDesc(this.desc);
            ScaleMonitorInfo.setContext(this.context);
            // The three scale-specific values go through this class's own setters, while the lines
            // above use setters inherited from the parent.
            ScaleMonitorInfo.setOldState(oldState);
            ScaleMonitorInfo.setNewState(newState);
            ScaleMonitorInfo.setDataModel(dataModel);

            return ScaleMonitorInfo;
        }
    }

    public int getNewState() {
        return newState;
    }

    public int getOldState() {
        return oldState;
    }

    /**
     * Plain setter with no range check; any int is accepted for the model code and for both
     * states.
     */
    public void setDataModel(int dataModel) {
        this.dataModel = dataModel;
    }

    public void setNewState(int newState) {
        this.newState = newState;
    }

    public void setOldState(int oldState) {
        this.oldState = oldState;
    }

    public int getDataModel() {
        return dataModel;
    }

    @Override
    public String toString() {
        // Joins this class's fields with the parent's getters for logging; string values are
        // wrapped in single quotes, a null prints as the text null, and the result entry reads
        // getResultCode().
        return "ScaleMonitorInfo{" +
                "dataModel=" + dataModel +
                ", oldState=" + oldState +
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
}
