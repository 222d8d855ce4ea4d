/*
 * Enumerates print job payload kinds with integer codes and labels, and resolves a code back to
 * its constant.
 */
package com.sankuai.erp.core.bean;

/**
 * Project 打印类型
 */

public enum JobType {
    @Deprecated STRING(1, "字符串"),
    ESC_XML(2, "esc指令模板数据"),
    TSPL_XML(3, "tspl指令模板数据"),
    RAW_DATA(4, "字节流数组"),
    RAW_DATA_ESC(5, "ESC字节流数据"),
    RAW_DATA_TSPL(6, "TSPL字节流数据");

    private int code;
    private String status;

    JobType(int code, String status) {
        this.code = code;
        this.status = status;
    }

    /**
     * Unmatched ids, such as 0 or 7, return the deprecated STRING constant.
     */
    public static JobType fromId(int id) {
        for (JobType jobType : JobType.values()) {
            if (id == jobType.getCode()) {
                return jobType;
            }
        }
        return STRING;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}
