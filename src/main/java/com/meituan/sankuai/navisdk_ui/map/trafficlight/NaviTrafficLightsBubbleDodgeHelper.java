/*
 * Places traffic-light bubbles so they avoid other map items by wrapping a single
 * CommonBubbleDodgeHelper. dodge gathers the candidate bubble bounds from a descriptor, orders the
 * obstacle rects with a fixed per-type weight, and hands placement to dodgeWithoutRoute. The class
 * also checks a descriptor for collisions, tells whether the tracked light has changed, and clears
 * the helper's pool on reset.
 */
package com.meituan.sankuai.navisdk_ui.map.trafficlight;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo;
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
import java.util.List;

public class NaviTrafficLightsBubbleDodgeHelper {
    /**
     * All placement, sorting, collision checks and pooling go through this one helper, built once
     * from the map and a rect helper over the container and map view.
     */
    @NonNull
    private final CommonBubbleDodgeHelper dodgeHelper;

    /**
     * A null mapView passes a null map into the helper.
     */
    public NaviTrafficLightsBubbleDodgeHelper(View container, MapView mapView, @NonNull CommonDodgeHelper commonDodgeHelper) {
        dodgeHelper = new CommonBubbleDodgeHelper(mapView == null ? null : mapView.getMap(), commonDodgeHelper,
                new DodgeRectHelper(container, mapView));
    }

    /**
     * Gives each obstacle type a fixed weight used to order the rects before dodging. Types 8 and
     * 9 share a weight, and any other type gets -1.
     */
    public float getPriority(int type) {
        switch (type) {
            case 4:
                return 10.f;
            case 12:
                return 9.f;
            case 2:
                return 4.f;
            case 8:
            case 9:
                return 2.f;
            case 11:
                return 1.f;
            default:
                return -1.f;//don't care
        }
    }

    @NonNull
    private DodgeResult dodgeWithPriority(LocationPoint[] mapPointArray, List<Rect> dodgeRectArray, List<DodgeRect> dodgeRects) {
        // The same list is sorted first and then passed to dodgeWithoutRoute, so this step must
        // come first.
        dodgeHelper.sortByPriority(dodgeRects, new CommonBubbleDodgeHelper.PriorityCallback() {
            @Override
            public float priorityOf(int type) {
                return getPriority(type);
            }
        });
        return dodgeHelper.dodgeWithoutRoute(mapPointArray, dodgeRectArray, dodgeRects, false);
    }

    @NonNull
    public DodgeResult dodge(LocationPoint[] mapPointArray, List<DodgeRect> dodgeRectsAll, NaviMarkerDescriptor descriptor) {
        List<Rect> dodgeRectArray = new ArrayList<>();
        // Null positions are skipped, so there can be fewer candidate rects than the descriptor
        // has positions.
        for (int i = 0; i < ListUtils.listSize(descriptor.getBubblePositions()); ++i) {
            NaviMarkerDescriptor.Position p = ListUtils.getListElement(descriptor.getBubblePositions(), i);
            if (p != null) {
                Rect bounds = p.computeBounds();
                dodgeRectArray.add(bounds);
            }
        }
        return dodgeWithPriority(mapPointArray, dodgeRectArray, dodgeRectsAll);
    }

    /**
     * True when there was no previous light, the previous one was hidden, or the new one sits at a
     * different coordinate index. A light at the same index counts as unchanged even if its color
     * or countdown differs.
     */
    public boolean isTrafficLightChanged(TrafficLightCountdownInfo mPreTrafficLight, @NonNull TrafficLightCountdownInfo trafficLight) {
        return mPreTrafficLight == null || !mPreTrafficLight.isShow() ||
                mPreTrafficLight.getCoordIndex() != trafficLight.getCoordIndex();
    }

    public boolean checkCollision(NaviMarkerDescriptor descriptor, List<DodgeRect> dodgeRectArray) {
        return dodgeHelper.isBlockedByRects(descriptor, dodgeRectArray);
    }

    public void reset() {
        dodgeHelper.clearPool();
    }
}
