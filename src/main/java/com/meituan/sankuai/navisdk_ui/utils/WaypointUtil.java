/*
 * Chooses a waypoint's marker text: "经" when the navigator's common data asks to hide indices or
 * when there is at most one waypoint, otherwise the waypoint's 1-based position.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.List;

public class WaypointUtil {

    public static String getWaypointLabel(List<NaviWayPoint> waypoints, int index) {
        // 该状态下不显示途经点序号
        if (Navigator.getInstance().getCommonData().isWaypointIndexHidden()) {
            return "经";
        }
        // 只有一个途经点时不显示序号
        final int size = ListUtils.listSize(waypoints);
        if (size <= 1) {
            return "经";
        } else {
            // index is zero-based and is not checked against size, so index 0 shows "1".
            return String.valueOf(index + 1);
        }
    }
}
