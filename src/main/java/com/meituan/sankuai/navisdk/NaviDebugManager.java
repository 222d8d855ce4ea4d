/*
 * Static debug entry points for navigation testing that hold no state: every getter returns a
 * fixed value (0, false or null), and every setter has an empty body. Because of that, calls such
 * as setMockEnabled(true) or setRecordingEnabled(true) never change what isMocking or isRecording
 * report. The only derived value is the GPS status text, which is built from the fixed quality
 * value.
 */
package com.meituan.sankuai.navisdk;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigationListenerImpl;
import com.meituan.sankuai.navisdk.api.inside.model.GpsQualityStatus;

/**
 * 导航Debug相关方法，一般用于测试
 */
public final class NaviDebugManager {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * methods.
     */
    private NaviDebugManager() {
    }

    /**
     * 重置debug属性
     */
    public static void reset() {
    }

    /**
     * gps强弱信号
     */
    public static int getGpsQuality() {
        // This is the fixed value that getGpsQualityStatus turns into text.
        return 0;
    }

    /**
     * gps强弱信号
     */
    public static String getGpsQualityStatus() {
        // Always looks up the description for quality 0, because getGpsQuality returns 0.
        return GpsQualityStatus.getDescription(getGpsQuality());
    }

    /**
     * 事件监听
     */
    public static NavigationListenerImpl getNavigationListener() {
        // Always null, so callers must handle a missing listener.
        return null;
    }

    /**
     * 是否开启debug
     */
    public static boolean isDebugEnabled() {
        return false;
    }

    /**
     * 是否正在录制
     */
    public static boolean isRecording() {
        return false;
    }

    /**
     * 是否正在模拟
     */
    public static boolean isMocking() {
        return false;
    }

    /**
     * 模拟点
     */
    public static void setMockLocation(MtLocation location) {
    }

    /**
     * 设置debug等级
     */
    public static void setDebugLevel(int level) {
    }

    /**
     * 设置录制导航
     */
    public static void setRecordingEnabled(boolean enabled) {
    }

    /**
     * 设置为模拟状态
     */
    public static void setMockEnabled(boolean enabled) {
    }

    /**
     * 设置事件监听
     */
    public static void setNavigationListener(NavigationListenerImpl listener) {
    }

    /**
     * 设置是否加载debug窗口
     */
    public static void setDebugOverlayVisible(boolean visible) {
    }
}
