/*
 * Orders jam-bubble candidate points and places bubbles around them while avoiding other screen
 * rectangles, handing the geometry to one CommonBubbleDodgeHelper built in the constructor.
 * getOrderPoints sorts points by how far each lies from a reference distance taken from the last
 * point. dodgeMarkers turns a descriptor's bubble positions into obstacle bounds and runs a
 * priority-sorted placement, and checkCollision tests a marker against placed bubbles afterwards.
 * shouldSkipDodge compares two congestion snapshots, and reset clears the wrapped helper's pool.
 */
package com.meituan.sankuai.navisdk_ui.map.jam;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficCongestionInfo;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.map.collision.CommonBubbleDodgeHelper;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRect;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRectHelper;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeResult;
import com.meituan.sankuai.navisdk_ui.map.collision.LocationPoint;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.meituan.sankuai.navisdk_ui.map.suggest.CommonDodgeHelper;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 拥堵气泡相关避让
 */
public class JamBubbleDodgeHelper {


    /**
     * Single delegate for sorting, placement, collision checks and pool clearing; every public
     * operation here goes through it.
     */
    @NonNull
    private final CommonBubbleDodgeHelper commonBubbleHelper;


    /**
     * A null mapView passes a null map to the helper, while the DodgeRectHelper still receives
     * both views.
     */
    public JamBubbleDodgeHelper(View mapRoot, MapView mapView, @NonNull CommonDodgeHelper commonDodgeHelper) {
        //这里转一层，主要将适配逻辑封装在 DodgeRectHelper 里，其它类都使用自闭环类
        commonBubbleHelper = new CommonBubbleDodgeHelper(mapView == null ? null : mapView.getMap(), commonDodgeHelper, new DodgeRectHelper(mapRoot, mapView));
    }

    @NonNull
    private DodgeResult dodgeWithPriority(LocationPoint[] locationPointList, List<Rect> mapControllerList, List<DodgeRect> naviMarkerRectList) {
        // 对 naviMarkerRectList 按优先级排序，后面在 dodge 处，先对这个顺序上的 bubble 进行放置
        commonBubbleHelper.sortByPriority(naviMarkerRectList, new CommonBubbleDodgeHelper.PriorityCallback() {
            @Override
            public float priorityOf(int position) {
                return JamBubbleDodgeHelper.this.getPriority(position);
            }
        });
        return commonBubbleHelper.dodgeWithoutRoute(locationPointList, mapControllerList, naviMarkerRectList, false);
    }

    /**
     * 按气泡位置类型获取避让优先级
     *
     * @return 优先级，未知类型返回 -1
     */
    @SuppressWarnings("WeakerAccess")
    public float getPriority(int position) {
        // Fixed table from position code to priority, with 8 and 9 sharing 2.0; any code not
        // listed, including 0, yields -1.
        switch (position) {
            case 11:
                return 1.0f;
            case 8:
            case 9:
                return 2.0f;
            case 1:
                return 3.0f;
            case 12:
                return 4.0f;
            case 2:
                return 5.0f;
            case 4:
                return 8.0f;
            default:
                return -1f;
        }
    }


    /**
     * Returns true unless the congestion is unchanged and the position lies inside the new range.
     * Example: both snapshots with congestion index 3 and end 20, new start 10: position 15 gives
     * false, position 25 gives true, and any null snapshot gives true.
     */
    public boolean shouldSkipDodge(int position, TrafficCongestionInfo lastCongestion, TrafficCongestionInfo newData) {
        boolean shouldSkipDodge;
        boolean congestionChanged = isCongestionChanged(lastCongestion, newData);
        boolean levelInRange = isLevelInRange(position, newData);
        // Same as congestionChanged || !levelInRange.
        shouldSkipDodge = !(!congestionChanged && levelInRange);
        return shouldSkipDodge;
    }

    private boolean isLevelInRange(int position, TrafficCongestionInfo newCongestion) {
        if (newCongestion == null) {
            return false;
        }
        // Both range bounds are inclusive.
        if (position < newCongestion.getStartIndex()) {
            return false;
        }
        return position <= newCongestion.getEndIndex();
    }

    private boolean isCongestionChanged(TrafficCongestionInfo lastCongestion, TrafficCongestionInfo newCongestion) {
        if (lastCongestion == null) {
            return true;
        }
        if (newCongestion == null) {
            return true;
        }
        // Only congestion index and end index are compared, so a change in start index alone
        // counts as unchanged.
        if (lastCongestion.getCongestionIndex() != newCongestion.getCongestionIndex()) {
            return true;
        }
        return lastCongestion.getEndIndex() != newCongestion.getEndIndex();
    }

    /**
     * 点打散避让之后，是否获取非气泡避让的气泡rect
     */
    @NonNull
    public DodgeResult dodgeMarkers(LocationPoint[] locationPointList, List<DodgeRect> descriptorList, NaviMarkerDescriptor naviMarkerDescriptor) {
        // Each non-null bubble position of the descriptor contributes its computed bounds as an
        // obstacle rect; null entries are skipped.
        List<Rect> mapControllerList = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(naviMarkerDescriptor.getBubblePositions()); i++) {
            NaviMarkerDescriptor.Position position = ListUtils.getListElement(naviMarkerDescriptor.getBubblePositions(), i);
            if (position == null) {
                continue;
            }
            mapControllerList.add(position.computeBounds());
        }
        return dodgeWithPriority(locationPointList, mapControllerList, descriptorList);
    }

    /**
     * 筛选规则：
     * step1: 计算距离终点的距离： retainDistance
     * step2: 给所有避让点排序，
     * 按照 abs（delta）由 大到小排列
     * step3: 优先级避让按 排序的点进行避让
     */
    public LocationPoint[] getOrderPoints(@NonNull final NaviPath path, LocationPoint[] locationPoints) {
        if (locationPoints == null) {
            return null;
        }
        // Sorting a copy leaves the caller's array order untouched.
        LocationPoint[] orderPoints = Arrays.copyOf(locationPoints, locationPoints.length);
        // The reference comes from the array's last element, looked up on the path by its index.
        NaviPoint lastNaviPoint = findPathPoint(path, ListUtils.getLastArrayElement(orderPoints));
        // Without that path point no reference exists, so the copy is returned in input order
        // after a monitor event.
        if (lastNaviPoint == null) {
            Statistic.ofInt("points length", ListUtils.arrayLength(locationPoints))
                    .putInt("orderPoints length", ListUtils.arrayLength(orderPoints))
                    .monitor(getClass(), "getOrderPoints", "lastNaviPoint == null");
            return orderPoints;
        }
        // Example: a last point 500 from the end plus an end distance of 30 dp at density 3 (90
        // px) gives 590.
        final float retainDistance = lastNaviPoint.getDistanceToEnd() + getEndDistance();
        Arrays.sort(orderPoints, new Comparator<LocationPoint>() {
            @Override
            public int compare(LocationPoint o1, LocationPoint o2) {
                NaviPoint p1 = findPathPoint(path, o1);
                NaviPoint p2 = findPathPoint(path, o2);
                // Points not found on the path get -1, below any real delta, so they sort last;
                // real points sort by delta descending. With retainDistance 590, a point 100 from
                // the end (delta 490) comes before one 550 from the end (delta 40).
                float deltaLast = p1 == null ? -1f : Math.abs(p1.getDistanceToEnd() - retainDistance);
                float deltaCurrent = p2 == null ? -1f : Math.abs(p2.getDistanceToEnd() - retainDistance);
                if (deltaLast - deltaCurrent > 0) {
                    return -1;
                } else if (deltaLast - deltaCurrent < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return orderPoints;

    }

    private NaviPoint findPathPoint(@NonNull NaviPath path, LocationPoint locationPoint) {
        if (locationPoint == null) {
            return null;
        }
        // The point's index field selects the element of path.points.
        return ListUtils.getArrayElement(path.points, locationPoint.index);
    }

    /**
     * 获取距离终点的距离
     *
     * @return 距离终点的距离
     */
    private float getEndDistance() {
        // Configured dp value converted to pixels by the screen density.
        return UIAbbr.getBusinessConfig().mt_navi_jam_bubble_end_distance_dp * PhoneUtils.getDensity();
    }

    /**
     * marker 避让确定之后的碰撞检测
     */
    public boolean checkCollision(NaviMarkerDescriptor marker, List<DodgeRect> secondPlacedBubbles) {
        // Uses the same wrapped helper that did the placement, so the marker is tested against the
        // given bubbles with the same rect logic.
        return commonBubbleHelper.isBlockedByRects(marker, secondPlacedBubbles);
    }

    public void reset() {
        commonBubbleHelper.clearPool();
    }


}
