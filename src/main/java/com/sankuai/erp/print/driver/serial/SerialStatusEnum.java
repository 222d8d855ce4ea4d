/*
 * Maps serial printer status codes to driver statuses: 0 to OK, 1 to missing paper, 2 and 3 to a
 * recoverable error, and any other code, including 4, to disconnect.
 */
package com.sankuai.erp.print.driver.serial;

import com.sankuai.erp.core.bean.DriverStatus;

enum SerialStatusEnum {
    OK(0x00, "打印机就绪"),
    NO_PAPER(0x01, "打印机缺纸"),
    OVER_HEAT(0x02, "打印机机芯过热"),
    OVER_FLOW(0x03, "打印机缓存已满"),
    UNKNOWN(0x04, "打印机状态未知");

    int code;
    String description;

    private SerialStatusEnum(int code, String description) {
        this.code = code;
        this.description = description;
    }

    static DriverStatus toDriverStatus(int code) {
        if (OK.code == code) {
            return DriverStatus.OK;
        } else if (NO_PAPER.code == code) {
            return DriverStatus.MISS_PAPER;
        } else if (OVER_HEAT.code == code) {
            return DriverStatus.RECOVERABLE_ERROR;
        } else if (OVER_FLOW.code == code) {
            return DriverStatus.RECOVERABLE_ERROR;
        } else {
            return DriverStatus.DISCONNECT;
        }
    }
}
