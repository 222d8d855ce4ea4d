/*
 * Lists the print service result codes, each pairing an error message with an integer code from 0
 * to 12. The two static lookups convert in either direction. Any code or message with no match
 * maps to UNKNOWN_ERROR.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.CommonUtils;

/**
 * 封装方法的通用返回模型
 */
public enum PrintServiceStatusEnum {

    SERVICE_NOT_EXIST("打印机服务不存在", 0),
    PRINTER_NOT_EXIST("实体打印机不存在", 1),
    PRINT_ALREADY_EXIST("该实体打印机已经存在", 2),
    UNSUPPORT_SUNMI_PRINTER("该设备不支持商米打印机", 3),
    PRINT_JOB_ALREADY_DONE("XML解析异常", 4),
    PRINT_JOB_ALREADY_EXIST("任务模板错误", 5),
    CREATE_PARAM_ERROR("创建打印机参数错误", 6),
    ADD_JOB_PARAM_ERROR("创建打印任务参数异常", 7),
    PARAM_ERROR("参数异常", 8),
    UNKNOWN_ERROR("未知错误", 9),
    OK("成功", 10),
    PRINTER_NOT_READY("打印机状态不正常", 11),
    PRINTER_SEND_DATA_FAILED("打印机发送数据失败", 12);

    /**
     * 打印错误到id
     */
    private int errCode;

    /**
     * 打印错误信息
     */
    private String errMsg;

    PrintServiceStatusEnum(String desc, int code) {
        errCode = code;
        this.errMsg = desc;
    }

    /**
     * Scans every constant for a matching code. For example, fromId(10) returns the OK message,
     * while fromId(42) returns UNKNOWN_ERROR's message instead of null.
     */
    public static String fromId(int id) {
        for (PrintServiceStatusEnum value : values()) {
            if (id == value.getCode()) {
                return value.errMsg;
            }
        }
        return UNKNOWN_ERROR.errMsg;
    }

    /**
     * Compares with a null-safe equality check, so a null message does not throw. It returns the
     * first constant whose message matches, and code 9 when none does. All thirteen messages are
     * distinct, so the match is unambiguous.
     */
    public static int fromMessage(String message) {
        for (PrintServiceStatusEnum value : values()) {
            if (CommonUtils.isEqualNullSafe(message, value.errMsg)) {
                return value.errCode;
            }
        }
        return UNKNOWN_ERROR.errCode;
    }

    public int getCode() {
        return errCode;
    }

    public String getMessage() {
        return errMsg;
    }

}
