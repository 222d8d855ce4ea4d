/*
 * Device categories, each with an integer code and a description that is used in log messages.
 */
package com.sankuai.erp.device;

public enum DeviceType {


    DCB_DEVICE(0, "点菜宝"),


    KEXIAN_DEVICE(1, "客显"),


    ESCALE_DEVICE(2, "电子秤"),
    ICREADER_DEVICE(3, "IC读卡器"),

    SMART_PLATE_DEVICE(4, "智能餐盘"),


    PRINTER(5, "打印机"),


    UNKNOW_DEVICE(99, "未知类型");

    private int code;


    private String description;

    DeviceType(int code, String description) {
        this.code = code;
        this.description = description;
    }


    /**
     * Scans the values in order. Any code with no match, for example 7, maps to UNKNOW_DEVICE, as
     * does its own code 99.
     */
    public static DeviceType fromCode(int code) {
        for (DeviceType e : values()) {
            if (code == e.code) {
                return e;
            }
        }
        return UNKNOW_DEVICE;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
