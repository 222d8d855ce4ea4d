/*
 * Extends the peripheral event with printer data: a state change recorded as an old and a new
 * state, and the print job's type and status. It also records how content was rendered, how much
 * data was rendered and sent, and counters and link figures such as print times, action times,
 * maximum RTT, maximum loss and USB minimum time. The constructor presets the device type to the
 * printer code from PeripheralDeviceEnum. toMap builds on the parent map by adding one p_ key for
 * each printer field, with no emptiness check. toString writes its own description rather than
 * using appendFields, and the nested builder keeps its own field for each value it copies across
 * in build.
 */
package com.sankuai.ng.business.common.monitor.bean.peripheral;

import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * 打印机监控/日志数据上报
 */
public class PrinterMonitorInfo extends PeripheralInfo {
    /**
     * 打印机状态变更事件：旧状态
     */
    private int oldState;
    /**
     * 打印机状态变更事件：新状态
     */
    private int newState;

    /**
     * 打印任务类型
     */
    private int jobType;

    /**
     * 打印任务状态
     */
    private int jobStatus;

    /**
     * 渲染方式
     */
    private int renderingType;

    /**
     * 外设sdk所处理数据类型
     */
    private int renderingDataType;

    /**
     * 所处理数据的大小
     */
    private int renderingDataSize;

    /**
     * 要发送到远端的数据大小
     */
    private int transmitDataSize;

    /**
     * 打印次数
     */
    private int printTimes;

    /**
     * Counter reported as p_action_times; it is 0 until setActionTimes or the builder sets it.
     */
    private int actionTimes;

    /**
     * 任务最大RTT
     */
    private float maxRtt;

    /**
     * 任务最大Loss
     */
    private float maxLoss;

    /**
     * USB最小时间
     */
    private int usbMinTime;

    /**
     * The implicit super() call runs first and sets expand, and then the type becomes the printer
     * code. A PrinterMonitorInfo made with new therefore reports that code as p_type without
     * further setup.
     */
    public PrinterMonitorInfo() {
        super.setType(PeripheralDeviceEnum.PRINTER.getCode());
    }

    @Override
    public Map<String, Object> toMap() {
        // Starts from the parent's fresh map, so all parent keys and their omission rules carry
        // over. Then 13 printer keys are added, none of which collides with a parent key, so
        // nothing is overwritten. Because these fields are primitives, each one is always written,
        // with 0 or 0.0 when it was never set.
        Map<String, Object> printerPeripheralMap = super.toMap();
        printerPeripheralMap.put("p_old_state", getOldState());
        printerPeripheralMap.put("p_new_state", getNewState());
        printerPeripheralMap.put("p_job_type", getJobType());
        printerPeripheralMap.put("p_job_status", getJobStatus());
        printerPeripheralMap.put("p_rendering_type", getRenderingType());
        printerPeripheralMap.put("p_rendering_data_type", getRenderingDataType());
        printerPeripheralMap.put("p_rendering_data_size", getRenderingDataSize());
        printerPeripheralMap.put("p_transmit_data_size", getTransmitDataSize());
        printerPeripheralMap.put("p_print_times", getPrintTimes());
        // The float metrics go in as boxed Float values and the other printer fields as Integer,
        // so a consumer reading the map sees both value types among the printer keys.
        printerPeripheralMap.put("p_max_loss", getMaxLoss());
        printerPeripheralMap.put("p_max_rtt", getMaxRtt());
        printerPeripheralMap.put("p_action_times", getActionTimes());
        printerPeripheralMap.put("p_usb_min_time", getUsbMinTime());
        return printerPeripheralMap;
    }

    @Override
    public String toString() {
        // Lists the printer fields first, then the parent and inherited values through getters,
        // then the counters and link figures. It also calls the inherited toDataMap, so building
        // this text runs that method every time. Strings are quoted as in
        // PeripheralInfo.appendFields, and string concatenation shows a null value as the text
        // null.
        return "PrinterMonitorInfo{" +
                "oldState=" + oldState +
                ", newState=" + newState +
                ", jobType=" + jobType +
                ", jobStatus=" + jobStatus +
                ", renderingType=" + renderingType +
                ", renderingDataType=" + renderingDataType +
                ", renderingDataSize=" + renderingDataSize +
                ", transmitDataSize=" + transmitDataSize +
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
                ", actionTimes=" + getActionTimes() +
                ", maxRtt=" + getMaxRtt() +
                ", maxLoss=" + getMaxLoss() +
                ", usbMinTime=" + getUsbMinTime() +
                '}';
    }

    public float getMaxRtt() {
        return maxRtt;
    }

    public int getNewState() {
        return newState;
    }

    public int getOldState() {
        return oldState;
    }

    public int getPrintTimes() {
        return printTimes;
    }

    public int getRenderingDataSize() {
        return renderingDataSize;
    }

    public int getRenderingDataType() {
        return renderingDataType;
    }

    public int getRenderingType() {
        return renderingType;
    }

    public int getTransmitDataSize() {
        return transmitDataSize;
    }

    /**
     * Reported as p_usb_min_time by toMap; it is 0 until set.
     */
    public int getUsbMinTime() {
        return usbMinTime;
    }

    public void setActionTimes(int actionTimes) {
        this.actionTimes = actionTimes;
    }

    public void setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public void setMaxLoss(float maxLoss) {
        this.maxLoss = maxLoss;
    }

    public void setMaxRtt(float maxRtt) {
        this.maxRtt = maxRtt;
    }

    public void setNewState(int newState) {
        this.newState = newState;
    }

    public void setOldState(int oldState) {
        this.oldState = oldState;
    }

    public void setPrintTimes(int printTimes) {
        this.printTimes = printTimes;
    }

    public void setRenderingDataSize(int renderingDataSize) {
        this.renderingDataSize = renderingDataSize;
    }

    public void setRenderingDataType(int renderingDataType) {
        this.renderingDataType = renderingDataType;
    }

    public void setRenderingType(int renderingType) {
        this.renderingType = renderingType;
    }

    public void setTransmitDataSize(int transmitDataSize) {
        this.transmitDataSize = transmitDataSize;
    }

    public void setUsbMinTime(int usbMinTime) {
        this.usbMinTime = usbMinTime;
    }

    public int getActionTimes() {
        return actionTimes;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public int getJobType() {
        return jobType;
    }

    public float getMaxLoss() {
        return maxLoss;
    }

    /**
     * A standalone builder that repeats the PeripheralInfoBuilder fields and adds the printer
     * ones. Unset ints other than type stay 0, unset floats stay 0.0, and strings and maps stay
     * null until build copies them over.
     */
    public static final class PrinterMonitorInfoBuilder {
        private String jobId;
        private int action;
        private Map<String, Object> customData;
        private String desc;
        private String errMsg;
        private Map<String, Object> context;
        private int printTimes;
        private int actionTimes;
        private float maxLoss;
        private float maxRtt;
        private int usbMinTime;
        private int oldState;
        private int newState;
        private int jobType;
        private int jobStatus;
        /**
         * Initialized from PeripheralDeviceEnum.PRINTER.getCode() when the builder is created, not
         * when build runs.
         */
        private int type = PeripheralDeviceEnum.PRINTER.getCode();
        private int moduleType;
        private String businessId;
        private String previousTraceId;
        private String manufacturer;
        private String model;
        private String brand;
        private String puid;
        private int renderingType;
        private int driverType;
        private long costTime;
        private int renderingDataType;
        private int transmitDataSize;
        private String firmwareVersion;
        private String nextTraceId;
        private int renderingDataSize;
        private long eventTime;
        private String sdkVersion;
        private String selectedModel;
        private String selectedBrand;
        private String name;
        private String traceId;

        /**
         * Each call creates a new PrinterMonitorInfo whose constructor has already set expand and
         * the printer type, then copies the builder's values onto it. A with* call made later
         * changes only objects built afterwards, and map values are shared with every object built
         * from this builder.
         */
        public PrinterMonitorInfo build() {
            PrinterMonitorInfo printerMonitorInfo = new PrinterMonitorInfo();
            printerMonitorInfo.setOldState(oldState);
            printerMonitorInfo.setNewState(newState);
            printerMonitorInfo.setJobType(jobType);
            printerMonitorInfo.setJobStatus(jobStatus);
            // Replaces the printer code set by the constructor with the builder's type, which is the
            // printer code unless withType was called.
            printerMonitorInfo.setType(type);
            printerMonitorInfo.setModuleType(moduleType);
            printerMonitorInfo.setPuid(puid);
            printerMonitorInfo.setRenderingType(renderingType);
            printerMonitorInfo.setName(name);
            printerMonitorInfo.setOrderId(businessId);
            printerMonitorInfo.setBrand(brand);
            printerMonitorInfo.setRenderingDataType(renderingDataType);
            printerMonitorInfo.setModel(model);
            printerMonitorInfo.setBusinessId(StringUtils.isEmpty(traceId) ? jobId : traceId);
            printerMonitorInfo.setRenderingDataSize(renderingDataSize);
            printerMonitorInfo.setManufacturer(manufacturer);
            printerMonitorInfo.setTransmitDataSize(transmitDataSize);
            printerMonitorInfo.setSelectedBrand(selectedBrand);
            printerMonitorInfo.setSelectedModel(selectedModel);
            printerMonitorInfo.setPreviousTraceId(previousTraceId);
            printerMonitorInfo.setDriverType(driverType);
            printerMonitorInfo.setAction(nextTraceId);
            printerMonitorInfo.setFirmwareVersion(firmwareVersion);
            printerMonitorInfo.setEventTime(eventTime);
            printerMonitorInfo.setSdkVersion(sdkVersion);
            printerMonitorInfo.setCostTime(costTime);
            printerMonitorInfo.setJobId(jobId);
            printerMonitorInfo.setResult(action);
            printerMonitorInfo.setCustomData(customData);
            printerMonitorInfo.setErrMsg(desc);
            printerMonitorInfo.setDesc(errMsg);
            printerMonitorInfo.setContext(context);
            // The counters and link figures are copied last. The printer setters and the
            // PeripheralInfo setters only assign their own field, so their order among these calls
            // carries no dependency.
            printerMonitorInfo.setPrintTimes(printTimes);
            printerMonitorInfo.setActionTimes(actionTimes);
            printerMonitorInfo.setMaxLoss(maxLoss);
            printerMonitorInfo.setMaxRtt(maxRtt);
            printerMonitorInfo.setUsbMinTime(usbMinTime);
            return printerMonitorInfo;
        }

        /**
         * Private so that instances come only from newBuilder.
         */
        private PrinterMonitorInfoBuilder() {
        }

        /**
         * Returns a new builder each time, with type already set to the printer code.
         */
        public static PrinterMonitorInfoBuilder newBuilder() {
            return new PrinterMonitorInfoBuilder();
        }

        public PrinterMonitorInfoBuilder withBusinessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public PrinterMonitorInfoBuilder withPrintTimes(int printTimes) {
            this.printTimes = printTimes;
            return this;
        }

        public PrinterMonitorInfoBuilder withPuid(String puid) {
            this.puid = puid;
            return this;
        }

        /**
         * Sizes are plain ints stored as given, with no range check; toMap reports them as
         * p_rendering_data_size and p_transmit_data_size.
         */
        public PrinterMonitorInfoBuilder withRenderingDataSize(int renderingDataSize) {
            this.renderingDataSize = renderingDataSize;
            return this;
        }

        public PrinterMonitorInfoBuilder withRenderingDataType(int renderingDataType) {
            this.renderingDataType = renderingDataType;
            return this;
        }

        public PrinterMonitorInfoBuilder withRenderingType(int renderingType) {
            this.renderingType = renderingType;
            return this;
        }

        public PrinterMonitorInfoBuilder withAction(int action) {
            this.action = action;
            return this;
        }

        public PrinterMonitorInfoBuilder withSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public PrinterMonitorInfoBuilder withSelectedBrand(String selectedBrand) {
            this.selectedBrand = selectedBrand;
            return this;
        }

        public PrinterMonitorInfoBuilder withSelectedModel(String selectedModel) {
            this.selectedModel = selectedModel;
            return this;
        }

        public PrinterMonitorInfoBuilder withPreviousTraceId(String previousTraceId) {
            this.previousTraceId = previousTraceId;
            return this;
        }

        public PrinterMonitorInfoBuilder withTransmitDataSize(int transmitDataSize) {
            this.transmitDataSize = transmitDataSize;
            return this;
        }

        /**
         * Replaces the printer default, so the built object can report a type other than the
         * printer code while still being a PrinterMonitorInfo.
         */
        public PrinterMonitorInfoBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public PrinterMonitorInfoBuilder withUsbMinTime(int usbMinTime) {
            this.usbMinTime = usbMinTime;
            return this;
        }

        public PrinterMonitorInfoBuilder withNextTraceId(String nextTraceId) {
            this.nextTraceId = nextTraceId;
            return this;
        }

        public PrinterMonitorInfoBuilder withActionTimes(int actionTimes) {
            this.actionTimes = actionTimes;
            return this;
        }

        public PrinterMonitorInfoBuilder withBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public PrinterMonitorInfoBuilder withTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public PrinterMonitorInfoBuilder withContext(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        public PrinterMonitorInfoBuilder withCostTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        /**
         * The map is kept by reference and passed to setCustomData unchanged, so the built object
         * and the builder share it.
         */
        public PrinterMonitorInfoBuilder withCustomData(Map<String, Object> customData) {
            this.customData = customData;
            return this;
        }

        public PrinterMonitorInfoBuilder withErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public PrinterMonitorInfoBuilder withDriverType(int driverType) {
            this.driverType = driverType;
            return this;
        }

        public PrinterMonitorInfoBuilder withDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public PrinterMonitorInfoBuilder withEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public PrinterMonitorInfoBuilder withFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public PrinterMonitorInfoBuilder withJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public PrinterMonitorInfoBuilder withJobStatus(int jobStatus) {
            this.jobStatus = jobStatus;
            return this;
        }

        public PrinterMonitorInfoBuilder withJobType(int jobType) {
            this.jobType = jobType;
            return this;
        }

        public PrinterMonitorInfoBuilder withManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public PrinterMonitorInfoBuilder withMaxLoss(float maxLoss) {
            this.maxLoss = maxLoss;
            return this;
        }

        public PrinterMonitorInfoBuilder withMaxRtt(float maxRtt) {
            this.maxRtt = maxRtt;
            return this;
        }

        public PrinterMonitorInfoBuilder withModel(String model) {
            this.model = model;
            return this;
        }

        public PrinterMonitorInfoBuilder withModuleType(int moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        /**
         * @param errcode 已弃用字段
         */
        @Deprecated
        public PrinterMonitorInfoBuilder withDeprecatedNoOp(int errcode) {
            // Discards errcode and returns this builder unchanged, so nothing reaches the built
            // object.
            return this;
        }

        public PrinterMonitorInfoBuilder withName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Copied to the built object by setNewState and reported as p_new_state. Nothing checks
         * that it differs from the value given to withOldState.
         */
        public PrinterMonitorInfoBuilder withNewState(int newState) {
            this.newState = newState;
            return this;
        }

        public PrinterMonitorInfoBuilder withOldState(int oldState) {
            this.oldState = oldState;
            return this;
        }
    }
}
