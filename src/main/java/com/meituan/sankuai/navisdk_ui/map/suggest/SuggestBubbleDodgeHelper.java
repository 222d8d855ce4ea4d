/*
 * Places the alternative-route bubbles against other map content. dodge turns a descriptor's
 * candidate positions into screen bounds. dodgeBubbles adds collision rects for the route's first
 * and last screen points, orders the obstacle list with getPriorityScore, and hands it to
 * CommonBubbleDodgeHelper together with the cache. The cache lasts across calls until clearCache.
 * reset only clears the shared helper's pool and leaves the cache alone.
 */
package com.meituan.sankuai.navisdk_ui.map.suggest;

import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.map.collision.CommonBubbleDodgeHelper;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRect;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRectHelper;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeResult;
import com.meituan.sankuai.navisdk_ui.map.collision.LocationPoint;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.MTMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 备选气泡避让辅助类
 */
public class SuggestBubbleDodgeHelper {

    private final CommonBubbleDodgeHelper bubbleDodgeHelper;
    @NonNull
    private final CommonDodgeHelper dodgeHelper;
    @NonNull
    private final SuggestBubbleCache cache = new SuggestBubbleCache();
    /**
     * Converted from 20dp to pixels once, when the class loads, using the density at that moment.
     */
    private final static int bubbleMargin = PhoneUtils.dp2px(20);
    private final MTMap map;

    public SuggestBubbleDodgeHelper(MTMap map, @NonNull CommonDodgeHelper dodgeHelper, @NonNull DodgeRectHelper dodgeRectHelper) {
        this.map = map;
        this.dodgeHelper = dodgeHelper;
        this.bubbleDodgeHelper = new CommonBubbleDodgeHelper(map, dodgeHelper, dodgeRectHelper);
    }

    /**
     * 构建起终点的碰撞rect
     */
    private List<DodgeRect> buildDodgeRects(LocationPoint[] screenLocs) {
        // Only the first and last entries of screenLocs are used. With a single location, both
        // rects come from the same point.
        List<Point> dodgePoints = new ArrayList<>();
        // 起终点碰撞加入避让列表
        dodgePoints.add(LocationPoint.getScreenPoint(ListUtils.getArrayElement(screenLocs, 0)));
        dodgePoints.add(LocationPoint.getScreenPoint(ListUtils.getLastArrayElement(screenLocs)));

        List<DodgeRect> dodgeRects = new ArrayList<>();
        for (int i = 0; i < dodgePoints.size(); i++) {
            Point point = dodgePoints.get(i);
            // Type 7 sets the rect's priority. Under the custom table it scores 5. Otherwise it
            // takes the configured score, or 90 for a new route and 1000 for an existing one.
            DodgeRect dodgeRect = new DodgeRect().setBounds(dodgeHelper.pointToRect(point, bubbleMargin))
                    .setType(7);
            dodgeRects.add(dodgeRect);
        }

        return dodgeRects;
    }

    /**
     * 提供起终点位置、需避让的图层、得分配置，以及路线
     */
    public DodgeResult dodge(LocationPoint[] locs, List<DodgeRect> existDodgeRects, NaviMarkerDescriptor dodgeDescriptor, NaviPath path, boolean useCustomScore, boolean isNewRoute) {
        // Without a descriptor this returns null, even though dodgeBubbles never does, so callers
        // must check for it.
        if (dodgeDescriptor == null) {
            return null;
        }
        List<Rect> rects = new ArrayList<>();
        // Null positions are skipped, so rects can be shorter than the position list, but the
        // remaining rects keep their order.
        for (int j = 0; j < ListUtils.listSize(dodgeDescriptor.getBubblePositions()); j++) {
            NaviMarkerDescriptor.Position position = ListUtils.getListElement(dodgeDescriptor.getBubblePositions(), j);
            if (position != null) {
                rects.add(position.computeBounds());
            }
        }
        // The zoom is read at call time, so a map zoom change between calls changes the result.
        return dodgeBubbles(locs, rects, existDodgeRects, path, useCustomScore, getZoom(), isNewRoute);
    }

    /**
     * 当前地图缩放级别，地图为空时返回0
     */
    public int getZoom() {
        // With no map the zoom is 0. Otherwise the map's zoom level passes through dodgeHelper's
        // clamp.
        if (map == null) {
            return 0;
        }
        return dodgeHelper.getClampedZoom(
                map.getZoomLevel());
    }


    /**
     * 避让的主方法
     *
     * @param locs            起终点位置
     * @param bubbles         要避让的气泡
     * @param additionalRects 需避让的其他图层
     * @param p               需避让的路线
     * @param useCustomScore  是否使用固定的气泡避让优先级
     * @param zoom            级别
     * @param isNewRoute      是否是新路线
     */
    @NonNull
    public DodgeResult dodgeBubbles(LocationPoint[] locs, List<Rect> bubbles, List<DodgeRect> additionalRects, NaviPath p, boolean useCustomScore, int zoom, boolean isNewRoute) {
        // 起终点气泡加入避让列表
        List<DodgeRect> dodgeRects = buildDodgeRects(locs);
        // additionalRects, not the new list, is what gets sorted and passed on, so the caller's
        // list is used as the working obstacle list.
        ListUtils.addAllElements(additionalRects, dodgeRects);
        // The callback captures useCustomScore and isNewRoute, so every rect in one sort is scored
        // with the same pair of flags.
        bubbleDodgeHelper.sortByPriority(additionalRects, new CommonBubbleDodgeHelper.PriorityCallback() {
            @Override
            public float priorityOf(int bubbleType) {
                return getPriorityScore(bubbleType, useCustomScore, isNewRoute);
            }
        });
        // The same cache instance is passed on every call, which lets geometry stored in one dodge
        // be reused by the next until clearCache runs.
        return bubbleDodgeHelper.dodge(locs, bubbles, additionalRects, p, true, zoom, cache);
    }

    /**
     * 获取几何图形的优先级得分
     */
    public float getPriorityScore(int bubbleType, boolean useCustomScore, boolean isNewRoute) {
        // With useCustomScore, a fixed table is used and the business config is ignored. Types not
        // listed, such as 10 and 11, score -1.
        if (useCustomScore) {
            switch (bubbleType) {
                case 1:
                    return 10;
                case 2:
                case 3:
                case 5:
                case 12:
                case 13:
                    return 1;
                case 4:
                    return 100000;
                case 6:
                case 7:
                    return 5;
                case 8:
                case 9:
                    return 100;
                default:
                    return -1;
            }
        } else {
            // A config entry replaces the built-in score only when bubbleType is a valid index and
            // the entry is not negative. For example, if entry 3 is -1, type 3 falls through to
            // 60. A missing array, or a type past its end, also falls through.
            float[] bubbleScoreList = UIAbbr.getBusinessConfig().mt_navi_route_bubble_score_list;
            // 从配置中获取优先级得分
            if (bubbleScoreList != null && bubbleType >= 0 && bubbleType < bubbleScoreList.length) {
                if (bubbleScoreList[bubbleType] >= 0)
                    return bubbleScoreList[bubbleType];
            }

            switch (bubbleType) {
                case 1:
                    return 50;
                case 2:
                    return 80;
                case 3:
                    return 60;
                case 4:
                    // Type 4 scores 100000 in both tables, far above every other default.
                    return 100000;
                case 5:
                    return 100;
                case 6:
                case 7:
                    // Types 6 and 7 depend on the route: 90 when it is new, 1000 when it is not.
                    if (isNewRoute) {
                        return 90;
                    } else {
                        return 1000;
                    }
                case 8:
                case 9:
                    return 40;
                case 10:
                    return 10;
                case 11:
                    return 30;
                case 12:
                    return 70;
                case 13:
                    return 20;
                default:
                    return -1;
            }
        }
    }

    /**
     * 是否可以避让
     */
    public boolean canDodge(NaviMarkerDescriptor bubbleDescriptor, List<DodgeRect> dynamicRects, NaviPath path) {
        // Returns exactly what isBlocked reports for the descriptor against dynamicRects, using
        // the current zoom and the shared cache.
        return bubbleDodgeHelper.isBlocked(bubbleDescriptor, dynamicRects, path, getZoom(), this.cache);
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        cache.clear();
    }

    /**
     * 重置避让状态
     */
    public void reset() {
        // Clears only the CommonBubbleDodgeHelper pool. Cached geometry survives until clearCache.
        bubbleDodgeHelper.clearPool();
    }

    @NonNull
    public SuggestBubbleCache getCache() {
        return cache;
    }
}
