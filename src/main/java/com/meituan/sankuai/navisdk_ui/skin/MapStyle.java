package com.meituan.sankuai.navisdk_ui.skin;

/**
 * 地图皮肤样式。
 */
public enum MapStyle {
    /**
     * 自动决定白天或夜晚模式。
     */
    AUTO,

    /**
     * 强制白天模式。
     */
    DAY,

    /**
     * 强制夜晚模式。
     */
    NIGHT
}
