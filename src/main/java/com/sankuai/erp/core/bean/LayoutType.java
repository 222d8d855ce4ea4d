/*
 * Names the two template layout modes and checks whether a print carries a beyond-print setting.
 */
package com.sankuai.erp.core.bean;

/**
 * Project 模板布局类型
 */

public enum LayoutType {
    /**
     * 绝对定位
     */
    ABSOLUTE,
    /**
     * 相对定位
     */
    RELATIVE;


    /**
     * 打印是否自定义布局
     */
    public static boolean isCustomLayout(ReceiptLayout layout, PrintReceiptParams params) {
        // Either source alone makes this true; layout and params must both be non-null.
        return layout.beyondPrint != null || params.getBeyondPrint() != null;
    }
}
