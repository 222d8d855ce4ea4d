/*
 * Turns a Builder's named fields into a PeripheralInfo whose base class setters have different
 * names. Null strings and a null action become "", and a null device becomes type -1. build stamps
 * the current time and fixed module and legacy type values, so the event time is when build runs,
 * not when the setters were called.
 */
package com.sankuai.erp.peripheral.monitor.bean;

import com.sankuai.ng.business.common.monitor.bean.peripheral.PeripheralActionEnum;
import com.sankuai.ng.business.common.monitor.bean.peripheral.PeripheralDeviceEnum;
import com.sankuai.ng.business.common.monitor.bean.peripheral.PeripheralInfo;

/**
 * @apiNote 方案层面收款，开单，打印事件
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public class PlanMonitorInfo extends PeripheralInfo {

    // Returns "" for null, otherwise the enum constant's declared name.
    private static String actionName(PeripheralActionEnum action) {
        return action == null ? "" : action.name();
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    // Unlike the other builders here, this one has the implicit public constructor, so new
    // PlanMonitorInfo.Builder() is the entry point. count and durationMs default to 0.
    public static final class Builder {
        private PeripheralActionEnum action;
        private String orderId;
        private long durationMs;
        private String errorCode;
        private String errorDetail;
        private String storeId;
        private PeripheralDeviceEnum device;
        private String description;
        private String deviceCode;
        private int count;
        private String serialNumber;
        private String machineId;
        private String ipAddress;

        public PlanMonitorInfo build() {
            PlanMonitorInfo peripheralInfo = new PlanMonitorInfo();

            // These fixed values are applied to every record whatever the builder holds.
            peripheralInfo.setModuleType(100);
            peripheralInfo.setEventTime(System.currentTimeMillis());
            peripheralInfo.setLegacyType(0);
            peripheralInfo.setSdkVersion(emptyIfNull(serialNumber));
            peripheralInfo.setPuid(emptyIfNull(deviceCode));
            peripheralInfo.setAction(actionName(action));
            // A null device maps to -1; otherwise the enum's code is used.
            peripheralInfo.setType(device == null ? -1 : device.getCode());
            peripheralInfo.setResult(count);

            // orderId goes to brand, machineId to selectedBrand, storeId to model and ipAddress to
            // selectedModel. errorCode goes to desc, errorDetail to errMsg, description to name,
            // serialNumber to sdkVersion and deviceCode to puid.
            peripheralInfo.setBrand(emptyIfNull(orderId));
            peripheralInfo.setSelectedBrand(emptyIfNull(machineId));
            peripheralInfo.setModel(emptyIfNull(storeId));

            peripheralInfo.setSelectedModel(emptyIfNull(ipAddress));

            peripheralInfo.setCostTime(durationMs);
            peripheralInfo.setDesc(emptyIfNull(errorCode));
            peripheralInfo.setErrMsg(emptyIfNull(errorDetail));

            peripheralInfo.setName(emptyIfNull(description));
            return peripheralInfo;
        }

        public Builder setAction(PeripheralActionEnum action) {
            this.action = action;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public Builder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorDetail(String errorDetail) {
            this.errorDetail = errorDetail;
            return this;
        }

        public Builder setStoreId(String storeId) {
            this.storeId = storeId;
            return this;
        }

        public Builder setDevice(PeripheralDeviceEnum device) {
            this.device = device;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setDeviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder setMachineId(String machineId) {
            this.machineId = machineId;
            return this;
        }

        public Builder setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

    }
}
