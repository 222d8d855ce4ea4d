/*
 * Immutable pair of a port type and a device name, as listed by IDeviceService.
 */
package com.sankuai.erp.device;

public class DeviceInfos {

    public final DeviceTypeEnum type;

    public final String name;

    public DeviceInfos(DeviceTypeEnum type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return "DeviceInfos{" +
                "deviceTypeEnum=" + type +
                ", name='" + name + '\'' +
                '}';
    }
}
