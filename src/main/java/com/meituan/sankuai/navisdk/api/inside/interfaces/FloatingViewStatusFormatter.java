/*
 * Turns IFloatingNaviViewManager.getCurrentShowingStatus() into a label: 1 gives "SHOWING", 2
 * gives "HIDING", and any other value, such as 0 or 3, gives "UNKNOWN".
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

/**
 * 提供悬浮引导条当前渲染状态的纯文本描述。
 */
public final class FloatingViewStatusFormatter {

    /**
     * The manager must not be null, and its status is read once per call.
     */
    public static String describeShowingStatus(IFloatingNaviViewManager manager) {
        switch (manager.getCurrentShowingStatus()) {
            case 1:
                return "SHOWING";
            case 2:
                return "HIDING";
            default:
                return "UNKNOWN";
        }
    }
}
