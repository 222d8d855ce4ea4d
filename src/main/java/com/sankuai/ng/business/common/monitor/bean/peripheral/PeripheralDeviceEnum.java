/*
 * Lists the device types of peripheral monitoring records as int codes with Chinese labels. Codes
 * run from 1 to 14 with 9 unused, and MONEYBOX's 2 is the type that MoneyBoxMonitorInfo presets.
 */
package com.sankuai.ng.business.common.monitor.bean.peripheral;

/**
 * 外设日志埋点的设备类型
 */
public enum PeripheralDeviceEnum {
    PRINTER(1, "打印机"),
    MONEYBOX(2, "钱箱"),
    SCALE(3, "电子秤"),
    SCANNER_WHITE_BOX(4, "小白盒"),
    SCANNER_SCAN_GUN(5, "扫码枪"),
    SCANNER_ID_READER(6, "ID读卡器"),
    SCANNER_IC_READER(7, "IC读卡器"),
    DCB_CDB(8, "点菜宝/基站"),
    SMART_PLATE(10, "智能盘"),
    SCANNER_MS_READER(11, "磁条读卡器"),
    SCANNER_UNKNOWN(12, "未知扫码设备"),
    BARCODE_LABEL_SCALE(13, "条码标签秤"),
    ENVIRONMENT_INFO(14, "环境检测信息")
    ;

    private int code;
    private String desc;

    PeripheralDeviceEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Scans values() in declaration order and returns the constant with a matching code, or null
     * when none matches, e.g. 9 or 0.
     */
    public static PeripheralDeviceEnum fromCode(int code) {
        for (PeripheralDeviceEnum e : PeripheralDeviceEnum.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "PeripheralActionEnum{" +
                "type=" + this.code +
                ", desc='" + this.desc + '\'' +
                '}';
    }
}
