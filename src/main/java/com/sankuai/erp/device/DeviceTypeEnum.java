/*
 * Port types for IDeviceService, with public final code and description fields. COM is the only
 * one.
 */
package com.sankuai.erp.device;

public enum DeviceTypeEnum {


    COM(0, "串口");

    public final int code;


    public final String description;

    DeviceTypeEnum(final int code, final String description) {
        this.code = code;
        this.description = description;
    }


}
