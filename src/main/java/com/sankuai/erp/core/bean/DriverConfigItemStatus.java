/*
 * Constants only, with no codes attached: unknown, enabled and not enabled.
 */
package com.sankuai.erp.core.bean;

/**
 * 打印机配置项状态
 */
public enum DriverConfigItemStatus {
    UN_KNOW,
    ENABLE,
    UN_ENABLE
}
