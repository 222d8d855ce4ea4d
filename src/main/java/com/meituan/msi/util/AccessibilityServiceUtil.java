/*
 * Helpers for screen-reader support. One reports whether a spoken-feedback accessibility service
 * is active with touch exploration on. The other moves accessibility focus to a view when the
 * caller says speech is enabled.
 */
package com.meituan.msi.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.meituan.msi.ApiPortalGlobalEnv;

public class AccessibilityServiceUtil {

    /**
     * 判断是否开启了语音朗读类的无障碍服务且处于触摸浏览模式
     * @return true:已开启；false:未开启
     */
    public static boolean isTouchExplorationEnabled() {
        AccessibilityManager am = (AccessibilityManager) ApiPortalGlobalEnv.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Both conditions must hold. A null manager or an empty list of spoken-feedback services
        // gives false even when touch exploration is on.
        return (am != null && !am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty()) && am.isTouchExplorationEnabled();
    }

    /**
     * 设置元素 View 焦点
     * @param view 待设置的元素 View
     * @param isAccessibilitySpeechEnabled 是否开启无障碍朗读
     */
    public static void requestAccessibilityFocus(final View view, boolean isAccessibilitySpeechEnabled) {
        // Does nothing when speech is off or the view is null. Otherwise the view is made
        // focusable before the hover event is queued, so that it can take the focus.
        if (isAccessibilitySpeechEnabled && view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // 延迟 1ms 后发送无障碍事件
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }, 1);
        }
    }

}
