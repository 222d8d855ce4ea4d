/*
 * Lists the two table layout modes and maps a type string to one of them.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.StringUtil;

/**
 * 表格排版模式.
 */
public enum TableType {
    NORMAL("normal", "正常模式"),
    CROSS_ROW("cross-row", "跨行模式");

    private String type;//模式值

    private String desc;//模式描述

    TableType(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * Empty input and unmatched strings both return NORMAL instead of failing. The string
     * cross-row returns CROSS_ROW.
     */
    public static TableType formType(String type) {
        if (StringUtil.isEmpty(type)) {
            return NORMAL;
        }
        TableType[] tableTypes = TableType.values();
        for (TableType tableType : tableTypes) {
            if (StringUtil.equalsNullSafe(tableType.type, type)) {
                return tableType;
            }
        }
        return NORMAL;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }
}
