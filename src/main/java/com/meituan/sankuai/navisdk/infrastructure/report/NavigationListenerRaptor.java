/*
 * Keeps one static operating flag, set by setOperating, and logs it as the string "1f" or "0f"
 * under the operate-status key whenever reportOperateStatus runs.
 */
package com.meituan.sankuai.navisdk.infrastructure.report;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;

public class NavigationListenerRaptor {
    private static final String TAG = NavigationListenerRaptor.class.getSimpleName();
    private static boolean operating;

    public static void reportOperateStatus() {
        Statistic.ofString("mt_navi_ride_change_navi_operate_status", operating ? "1f" : "0f")
                .logWithLevel("mtnavi_" + TAG, 2);
    }

    public static void setOperating(boolean operating) {
        NavigationListenerRaptor.operating = operating;
    }
}
