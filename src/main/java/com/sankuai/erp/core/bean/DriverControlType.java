package com.sankuai.erp.core.bean;

/**
 * 打印机控制任务类型
 */
public enum DriverControlType {
    /**
     * 退出位图模式
     */
    EXIT_BITMAP_MODE
}
