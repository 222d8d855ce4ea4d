/*
 * Holds the outcome of identifying a device as an immutable pair of type and name; isValid decides
 * whether a result counts as an identification at all.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.constant.DeviceType;

/**
 * 校验后识别出的设备：设备类型与设备名
 */
public class KnownDevice {
    @ValueDef(DeviceType.class)
    public final String deviceType;
    public final String deviceName;

    public KnownDevice(String deviceType, String deviceName) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
    }

    /**
     * 有设备类型的识别结果才有效
     */
    public static boolean isValid(KnownDevice knownDevice) {
        // The device name may be null; an empty type string is treated the same as a null one.
        return knownDevice != null && knownDevice.deviceType != null && !knownDevice.deviceType.isEmpty();
    }

    @Override
    public String toString() {
        return "KnownDevice{deviceType='" + deviceType + "', deviceName='" + deviceName + "'}";
    }
}
