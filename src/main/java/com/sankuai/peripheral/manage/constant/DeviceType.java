/*
 * Holds device type names as String constants. The class cannot be instantiated, and its
 * constructor throws if reached by reflection.
 */
package com.sankuai.peripheral.manage.constant;

/**
 * Description : 按设备类型来划分
 */
public class DeviceType {
    private DeviceType() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    public static final String PRINTER = "Printer";
    public static final String SCALE  = "Scale";
    public static final String CUSTOMER_SHOW = "CustomerShow";
    public static final String SMART_PLATE  = "SmartPlate";
    public static final String IC_READER = "IcReader";
    public static final String DCB_STATION = "DcbStation";
}
