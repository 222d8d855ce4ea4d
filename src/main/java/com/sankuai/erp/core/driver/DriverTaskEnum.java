/*
 * Lists driver tasks, each with a numeric code and a description, held in public non-final fields.
 */
package com.sankuai.erp.core.driver;

public enum DriverTaskEnum {
    EXIT_BITMAP(1, "退出图片模式"), ;

    public int code;

    public String description;

    DriverTaskEnum(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
