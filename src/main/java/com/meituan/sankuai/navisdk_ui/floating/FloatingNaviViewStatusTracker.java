/*
 * Tracks whether the floating navigation window is showing (1), hidden (2) or reset (-1), and
 * turns each real change into listener callbacks, logs and duration reports.
 * changeCurrentShowingStatus is the single entry point for changes. It notifies the manager's
 * listener notifier for the new state, reports how long the previous state lasted, stamps
 * lastChangeTime and then stores the status. resetOnStartNavi2 starts a navigation in the hidden
 * state with a fresh timestamp and clears hasShown, which the reset (-1) path later reports.
 * refreshPending is raised on hiding when a business config switch is on, and is exposed through
 * its accessors.
 */
package com.meituan.sankuai.navisdk_ui.floating;

import com.meituan.sankuai.navisdk.infrastructure.log.hronLog.FloatingViewLog;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.andytools.LogUtils;

/**
 * 悬浮窗显示状态的逻辑判断
 * 状态值：1 显示，2 隐藏，-1 重置/初始
 */
public class FloatingNaviViewStatusTracker {

    /**
     * Wall-clock millis of the last accepted change or reset; the interval reported on the next
     * change is measured from it.
     */
    private long lastChangeTime = 0;  // 上次显示状态变化的时间戳
    private FloatingNaviViewManager viewManager;

    /**
     * Starts as hidden (2). It is volatile so that getCurrentShowingStatus on another thread sees
     * the latest write.
     */
    private volatile int currentShowingStatus = 2;

    private static final String TAG = "FloatingNaviViewStatusTracker";

    public FloatingNaviViewStatusTracker(FloatingNaviViewManager floatingNaviViewManager) {
        this.viewManager = floatingNaviViewManager;
    }

    /**
     * The only write path for currentShowingStatus, so every write is logged with its old and new
     * value.
     */
    private void setCurrentShowingStatus2(int newStatus) {
        LogUtils.logInfo(TAG, "setCurrentShowingStatus() called with: " + currentShowingStatus + " -->> " + newStatus);
        currentShowingStatus = newStatus;
    }

    /**
     * 改变当前悬浮窗显示状态
     * @param newStatus 新的显示状态
     * @param extReason 携带表示悬浮窗被关闭或打开的额外原因
     */
    public void changeCurrentShowingStatus(int newStatus, String extReason) {
        // Repeating the current status changes nothing: lastChangeTime stays put, so the running
        // interval keeps growing until a real change.
        if(newStatus != currentShowingStatus) {
            // 如果将要设置的状态值和当前状态值相同则不处理
            FloatingViewLog.getInstance().recordString("changeCurrentShowingStatus",
                    "newShowingStatus:" + newStatus + ", extReason:" + extReason).flush(
                    "FloatingView");
            LogUtils.logInfo(TAG, "Status changed from " + getStatusName(currentShowingStatus) + " to " + getStatusName(newStatus));
            if(newStatus == 1) {
                hasShown = true;
                viewManager.getFloatingViewListenerNotifier().onShown();
            }
            else if(newStatus == 2) {
                viewManager.getFloatingViewListenerNotifier().onDismiss();
                if(UIAbbr.getBusinessConfig().mt_navi_invoke_tbt_refresh_api) {
                    // 此时如果状态变为关闭隐藏的状态，就需要进行待刷新的操作了
                    refreshPending = true;
                }
            }
            else if (newStatus == -1) {
                LogUtils.logInfo(TAG, "setCurrentShowingStatus() 重置浮窗显示状态："
                        + getStatusName(currentShowingStatus) + "变为->" +
                        getStatusName(newStatus));
                // Reports whether the window was shown during this navigation, with the reason,
                // before the time spent in the state being left is handled below.
                FloatingNaviViewRaptorHelper.reportUsedFloatingWindow2(hasShown, extReason);
            }

            // Whole seconds spent in the state being left; integer division truncates, e.g. 2999
            // ms gives 2.
            long interval = (System.currentTimeMillis() - lastChangeTime) / 1000;

            // The branch follows the old status. Leaving showing reports window time, leaving
            // hidden reports navigation page time, and leaving reset reports no duration.
            if(currentShowingStatus == 1) {
                // 如果以前是显示 记录显示的情况
                FloatingNaviViewRaptorHelper.reportFloatingWindowDuration2(interval, extReason);
                LogUtils.logInfo(TAG,  "setCurrentShowingStatus() 浮窗显示状态："
                        + getStatusName(currentShowingStatus) + " 持续时长:" + interval);
            }
            else if(currentShowingStatus == 2) {
                FloatingNaviViewRaptorHelper.reportNaviPageShowDuration2(interval, extReason);
                LogUtils.logInfo(TAG, "setCurrentShowingStatus() 浮窗消失状态："
                        + getStatusName(currentShowingStatus) + " 持续时长:" + interval);
            }
            else if(currentShowingStatus == -1) {
                LogUtils.logInfo(TAG, "setCurrentShowingStatus() 初始化浮窗显示状态：" + "变为->" +
                        getStatusName(newStatus));
                // Leaving the reset state always stores hidden (2), whatever was requested; the
                // callbacks above have already run for the requested value.
                newStatus = 2;
            }

            // Stamped after the reports so that the next interval starts at this change.
            lastChangeTime = System.currentTimeMillis();
            setCurrentShowingStatus2(newStatus);
        }
    }

    public void resetOnStartNavi2() {
        LogUtils.logInfo(TAG, "resetOnStartNavi() called setCurrentShowingStatus STATUS_HIDING");
        // Goes around changeCurrentShowingStatus, so this reset triggers no listener callback and
        // no duration report.
        setCurrentShowingStatus2(2);  // 初始化为关闭的状态
        // 初始化变量
        lastChangeTime = System.currentTimeMillis();
        // 首次打开浮窗的标志位清零
        hasShown = false;
    }

    // 用于调试的辅助方法，将状态常量转换为字符串
    private String getStatusName(int status) {
        // Only 1 and 2 have names; the reset value -1 logs as Unknown.
        switch (status) {
            case 1:
                return "Showing";
            case 2:
                return "Hiding";
            default:
                return "Unknown";
        }
    }

    // 为当前状态提供访问器，不破坏封装性
    public int getCurrentShowingStatus() {
        return currentShowingStatus;
    }

    // hasShown 用于判断本次导航是否展示过悬浮窗
    private boolean hasShown = false;

    // 当悬浮窗消失且刷新开关打开时，此标志位置为 true
    private boolean refreshPending = false;

    // 返回是否需要刷新的标志位
    public boolean getRefreshPending() {
        return refreshPending;
    }

    // 为本标志位提供修改接口
    public void setRefreshPending(boolean pending) {
        // The only way to put the flag back to false; changeCurrentShowingStatus only ever sets it
        // to true, and resetOnStartNavi2 leaves it alone.
        refreshPending = pending;
    }
}
