/*
 * Places a route-name bubble by delegating to CommonBubbleDodgeHelper with rules for this bubble
 * type. dodgeMarker computes the bounds of each candidate bubble image from the descriptor, then
 * dodgeAll sorts the obstacle rects by getPriority and runs the shared dodge without a route
 * check. orderPoints sorts candidate points by path distance from the last candidate, and
 * collidesWithRects lets the agent test the current spot before re-dodging.
 */
package com.meituan.sankuai.navisdk_ui.map.routename;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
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
import com.sankuai.meituan.mapsdk.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RouteNameBubbleDodgeHelper {
    @NonNull
    private final CommonBubbleDodgeHelper commonDodger;

    public RouteNameBubbleDodgeHelper(View root, MapView mapView, @NonNull CommonDodgeHelper dodger) {
        // With no MapView the common dodger gets a null map.
        commonDodger = new CommonBubbleDodgeHelper(mapView != null ? mapView.getMap() : null, dodger, new DodgeRectHelper(root, mapView));
    }

    @NonNull
    private DodgeResult dodgeAll(LocationPoint[] locationPoints, List<Rect> routeRects, List<DodgeRect> dodgeRects) {
        // The obstacle list is sorted in place, so the caller's list order changes too.
        commonDodger.sortByPriority(dodgeRects, new CommonBubbleDodgeHelper.PriorityCallback(){
            @Override
            public float priorityOf(int type) {
                return getPriority(type);
            }
        });
        return commonDodger.dodgeWithoutRoute(locationPoints, routeRects, dodgeRects, true);
    }

    /**
     * Unlisted types get -1, ranking below every listed type.
     */
    public float getPriority(int type) {
        switch (type) {
            case 12:
                return 8;
            case 4:
                return 4;
            case 5:
                return 2;
            case 8:
                return 1;
            default:
                return -1;
        }
    }

    @NonNull
    public DodgeResult dodgeMarker(LocationPoint[] locationPoints, List<DodgeRect> dodgeRects, NaviMarkerDescriptor markerDescriptor) {
        // 提前计算路名rect,传给dodge函数
        List<Rect> routeRects = new ArrayList<>();
        // One bounds rect per candidate bubble position, so the dodger can try each variant
        // against the obstacles.
        for (int i = 0; i < ListUtils.listSize(markerDescriptor.getBubblePositions()); i ++) {
            NaviMarkerDescriptor.Position position = ListUtils.getListElement(markerDescriptor.getBubblePositions(), i);
            if (position == null) {
                continue;
            }
            routeRects.add(position.computeBounds());
        }
        return dodgeAll(locationPoints, routeRects, dodgeRects);
    }

    /**
     * Returns a sorted copy, leaving the caller's array in its original order; null input gives
     * null.
     */
    public LocationPoint[] orderPoints(@NonNull final NaviPath naviPath, LocationPoint[] points) {
        if (points == null) {
            return null;
        }
        // 需要保留原始点 故从原先的points复制一份 否则会在lastNaivPoint == null时把原始的points重新赋值
        LocationPoint[] newPoints = Arrays.copyOf(points, points.length);
        // 需要保留规划顺序 延伸点到规划点最近的点
        final NaviPoint lastNaviPoint = findNaviPoint(naviPath, ListUtils.getLastArrayElement(newPoints));
        // With no path point for the last candidate there is no reference distance, so a monitor
        // event is sent and the unsorted copy is returned.
        if (lastNaviPoint == null) {
            Statistic.ofInt("points length", ListUtils.arrayLength(points)).putInt("orderPoints length", ListUtils.arrayLength(newPoints))
                    .monitor(getClass(), "getOrderPoints", "lastNaviPoint == null");
            return newPoints;
        }
        // Example: reference 500 with candidates at 480, 300 and 520 gives gaps 20, 200 and 20, so
        // the 300 point comes first.
        final float boundIndex = lastNaviPoint.getDistanceToEnd();
        // Object sorting in Arrays.sort is stable, so tied candidates such as 480 and 520 above
        // keep their incoming order.
        Arrays.sort(newPoints, new Comparator<LocationPoint>() {
            @Override
            public int compare(LocationPoint point1, LocationPoint point2) {
                final NaviPoint p1 = findNaviPoint(naviPath, point1);
                final NaviPoint p2 = findNaviPoint(naviPath, point2);
                // A positive gap means point1 is farther from the reference, so it sorts first.
                // A point without a path point counts as sitting on the reference.
                float gap = (p1 == null ? 0 : Math.abs(p1.getDistanceToEnd() - boundIndex)) - (p2 == null ? 0 : Math.abs(p2.getDistanceToEnd() - boundIndex));
                if (gap > 0) {
                    return -1;
                }
                if (gap < 0) {
                    return 1;
                }
                return 0;
            }
        });
        return newPoints;
    }
    /**
     * 按点的索引取路线上对应的 NaviPoint
     */
    private NaviPoint findNaviPoint(@NonNull final NaviPath naviPath, LocationPoint locationPoint) {
        if (locationPoint == null) {
            return null;
        }
        return ListUtils.getArrayElement(naviPath.points, locationPoint.index);
    }
    /*
        是否被占用
     */
    public boolean collidesWithRects(NaviMarkerDescriptor descriptor, List<DodgeRect> availableRects) {
        // Used by the agent to decide whether the current spot needs a new dodge.
        return commonDodger.isBlockedByRects(descriptor, availableRects);
    }

}
