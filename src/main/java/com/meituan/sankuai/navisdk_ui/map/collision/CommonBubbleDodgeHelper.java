/*
 * Chooses where to place a map bubble so it avoids other screen rectangles, the screen edge and
 * the route line, and tests whether an already placed bubble is blocked. dodge turns each
 * on-screen anchor point into one candidate rectangle per offset. A business config switch then
 * picks a candidate either by scoring (findBestItem with scoreItem) or by filtering block by block
 * (pickDodgeItem). Both use the shared overlap helpers getScreenOverlap, getPathHitScore and
 * intersectsPath, which rely on CommonDodgeHelper geometry and the map bound from DodgeRectHelper.
 * sortByPriority gives each DodgeRect a priority from a callback and orders them from highest to
 * lowest; the selection code reads those priorities as weights and as filtering order.
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.map.suggest.CommonDodgeHelper;
import com.meituan.sankuai.navisdk_ui.map.suggest.SuggestBubbleCache;
import com.meituan.sankuai.navisdk_ui.utils.ArrayUtils;
import com.meituan.sankuai.navisdk_ui.utils.ObjectPool;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CommonBubbleDodgeHelper {

    /**
     * Margin of 3dp in pixels added around a bubble before testing it against the route, so a
     * bubble that only grazes the line still counts as a hit.
     */
    public static final int bubblePadding = PhoneUtils.dp2px(3.0F);
    private final MTMap map;
    @NonNull
    private final CommonDodgeHelper dodgeHelper;
    @NonNull
    private final DodgeRectHelper rectHelper;

    /**
     * Items from the pool keep their old field values, so every acquire in this class is followed
     * by reset().
     */
    @NonNull
    private final ObjectPool<DodgeItem> itemPool = new ObjectPool<DodgeItem>() {
        @Override
        public DodgeItem createItem() {
            return new DodgeItem();
        }
    };

    public CommonBubbleDodgeHelper(MTMap map, @NonNull CommonDodgeHelper dodgeHelper, @NonNull DodgeRectHelper rectHelper) {
        this.map = map;
        this.rectHelper = rectHelper;
        this.dodgeHelper = dodgeHelper;
    }

    /**
     * Maps a DodgeRect type to its priority; rects given a negative priority are skipped by both
     * scoreItem and pickDodgeItem.
     */
    public interface PriorityCallback {
        float priorityOf(int type);
    }

    /**
     * Adds a penalty of overlap × priority for each block the candidate touches, so 0 means
     * untouched and more negative is worse. For example, a label of priority 2 overlapped by 30%
     * plus a route hit of priority 5 gives -0.6 - 5 = -5.6. An exclusive rect adds no penalty; it
     * sets a floor of -priority, and a total at or below that floor returns NaN to reject the
     * candidate.
     */
    private float scoreItem(@NonNull DodgeItem item, List<DodgeRect> rects, PointF[] pathPoints, Rect[] pathSegmentRects) {
        float total = 0f;
        float exclusiveLimit = Float.NaN;
        for (int i = 0; i < ListUtils.listSize(rects); i++) {
            DodgeRect block = ListUtils.getListElement(rects, i);
            if (block == null || block.getPriority() < 0) continue;
            float weight = block.getPriority();
            float overlap = 0f;

            switch (block.getType()) {
                case DodgeRect.TYPE_SCREEN_EDGE:
                    // The screen edge penalty is the share of the bubble outside the map bound,
                    // e.g. 0.25 when a quarter lies off screen.
                    overlap = 1 - getScreenOverlap(item.bounds);
                    if (overlap <= 0) continue;
                    break;
                case DodgeRect.TYPE_ROUTE_OVERLAP:
                    // A route hit is all or nothing: 1 when the padded bubble crosses any path
                    // segment, otherwise 0.
                    overlap = getPathHitScore(pathPoints, pathSegmentRects, dodgeHelper.inflateRect(item.bounds, bubblePadding));
                    if (overlap <= 0) continue;
                    break;
                case DodgeRect.TYPE_EXCLUSIVE:
                    // If several exclusive rects are present, the last one in the list sets the
                    // floor.
                    exclusiveLimit = -weight;
                    continue;
                default:
                    overlap = dodgeHelper.getOverlapRatio(item.bounds, block.getBounds());
                    if (overlap <= 0) continue;
                    break;
            }
            total -= (overlap * weight);
        }

        // With exclusive priority 3 the floor is -3: a total of -3 is rejected, while -2.9 is
        // kept.
        if (!Float.isNaN(exclusiveLimit) && total <= exclusiveLimit) {
            return Float.NaN;
        }
        return total;
    }

    /**
     * 判断 marker 是否被阻挡
     * <p>
     * 1. 在地图范围内
     * 2. 不与ConflictRect重叠
     * 3. 不与路线重叠
     *
     * @param markerDescriptor     marker描述
     * @param conflictRectList     conflit rects
     * @param path                 当前导航路线
     * @param recenterVisibleIndex 重新可见点索引
     * @return 是否被遮挡无法显示
     */

    public boolean isBlocked(NaviMarkerDescriptor markerDescriptor, List<DodgeRect> conflictRectList, NaviPath path, int recenterVisibleIndex, SuggestBubbleCache routeLocCache) {
        // A null descriptor counts as not blocked; after that, each check returns true at the
        // first failure, and the route test runs last.
        if (markerDescriptor == null) {
            return false;
        }

        if (markerDescriptor.isVisible()) {
            return true;
        }

        // For show direction 2, the marker's z-index is compared as a route coordinate index
        // against the position matched on the current path; see isNearRouteStart.
        if (markerDescriptor.getShowDirection() == 2 && isNearRouteStart(Navigator.getInstance().getCurrentPath(), markerDescriptor.getZIndex())) {
            return true;
        }

        // Without a map there is no projection, so the marker is reported as blocked.
        if (map == null) {
            return true;
        }

        // 1. 不在view范围内
        if (!isPointInScreen(map.getProjection().toScreenLocation(markerDescriptor.getPosition()))) {
            return true;
        }

        Rect bubbleRect = markerDescriptor.computeScreenRect(map.getProjection());

        // 2. 不与ConflictRect重叠
        if (!isRectInScreen(bubbleRect)) {
            // The whole bubble rectangle, not only its anchor, must lie inside the map bound.
            return true;
        }
        for (int i = 0; i < ListUtils.listSize(conflictRectList); i++) {
            DodgeRect conflictRect = ListUtils.getListElement(conflictRectList, i);
            if (conflictRect == null) {
                continue;
            }

            Rect conflictRectBound = conflictRect.getBounds();
            // Only an overlap above the configured stable percent counts as a conflict, so small
            // overlaps are tolerated here. dodge, by contrast, penalises any overlap.
            boolean conflict = dodgeHelper.getOverlapRatio(bubbleRect, conflictRectBound) > UIAbbr.getBusinessConfig().mt_navi_route_bubble_stable_percent;
            if (conflict) {
                return true;
            }
        }

        // isBlockedByRects passes a null path, so it stops here after the rectangle checks.
        if (path == null) {
            return false;
        }

        //3. 不与路线重叠
        Rect bubbleRectInfalted = dodgeHelper.inflateRect(bubbleRect, bubblePadding);

        // routeLocCache must be non-null whenever path is non-null, because toScreenPoints
        // requires it.
        Point[] locationArray = toScreenPoints(path, recenterVisibleIndex, routeLocCache);
        Rect[] segmentRectArray = dodgeHelper.toSegmentRects(locationArray);

        PointF[] locationArrayPointF = dodgeHelper.toPointFArray(locationArray);
        return intersectsPath(locationArrayPointF, segmentRectArray, bubbleRectInfalted);
    }

    public boolean isBlockedByRects(NaviMarkerDescriptor markerDescriptor, List<DodgeRect> rects) {
        return isBlocked(markerDescriptor, rects, null, -1, null);
    }

    @NonNull
    public DodgeResult dodge(LocationPoint[] points, List<Rect> offsets, List<DodgeRect> blockedBounds, NaviPath path, boolean clockwise, int recenterVisibleIndex, SuggestBubbleCache routeLocCache) {
        List<DodgeItem> itemList = new ArrayList<>();

        for (int i = 0; i < ListUtils.arrayLength(points); i++) {
            // Each item records its index in points, so the chosen candidate maps back to the
            // caller's point even after off-screen items are dropped.
            itemList.add(itemPool.acquire().reset().setLocationAndIndex(ListUtils.getArrayElement(points, i), i));
        }

        // The loop walks backwards so that removing an item does not skip the one after it;
        // removed items go back to the pool.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            DodgeItem item = itemList.get(i);
            Point screenPoint = LocationPoint.getScreenPoint(item.location);
            if (!isPointInScreen(screenPoint)) {
                itemPool.release(itemList.remove(i));
            }
        }

        List<DodgeItem> candidateItems = new ArrayList<>();

        // Candidates are ordered point by point, with each point's offsets in order. For example,
        // 2 points × 3 offsets give 6 candidates with rectIndex 0..2 per point. Clockwise walks
        // this list from the front.
        for (int i = 0; i < ListUtils.listSize(itemList); i++) {
            DodgeItem item = ListUtils.getListElement(itemList, i);
            Point screenPoint = LocationPoint.getScreenPoint(item.location);

            for (int j = 0; j < ListUtils.listSize(offsets); j++) {
                Rect offset = ListUtils.getListElement(offsets, j);
                Rect absOffset = dodgeHelper.offsetRect(screenPoint, offset);
                DodgeItem candidateItem = itemPool.acquire().reset().setBoundsAndIndices(absOffset, item.pointIndex, j);
                candidateItems.add(candidateItem);
            }
        }

        Point[] pathPointArray = null;
        Rect[] segmentRectArray = null;
        PointF[] pathPointArrayF = null;

        // Route geometry is built only when both path and cache are given. Otherwise the arrays
        // stay null, intersectsPath reports no hit, and route-overlap rects add nothing.
        if (path != null && routeLocCache != null) {
            pathPointArray = toScreenPoints(path, recenterVisibleIndex, routeLocCache);
            pathPointArrayF = dodgeHelper.toPointFArray(pathPointArray);
            segmentRectArray = dodgeHelper.toSegmentRects(pathPointArray);
        }

        DodgeItem bestItem;
        if (UIAbbr.getBusinessConfig().mt_navi_switch_route_bubble_score_strategy) {
            bestItem = findBestItem(candidateItems, blockedBounds, pathPointArrayF, segmentRectArray, clockwise);
        } else {
            bestItem = pickDodgeItem(candidateItems, blockedBounds, pathPointArrayF, segmentRectArray, clockwise);
        }

        // When no candidate is chosen, the first point (clockwise) or the last point is returned
        // with rect index 0 and the flag set.
        if (bestItem == null) {
            return new DodgeResult(clockwise ? ListUtils.getArrayElement(points, 0) : ListUtils.getLastArrayElement(points), 0, true);
        }
        return new DodgeResult(ListUtils.getArrayElement(points, bestItem.pointIndex), bestItem.rectIndex, false);
    }

    /**
     * Processes blocks in list order and moves candidates that collide with the current block into
     * a fallback list. If that leaves no candidates and one is already picked, the fallbacks are
     * restored; otherwise they return to the pool. An exclusive block copies the first (clockwise)
     * or last candidate into pickedItem. Once pickedItem is set, each later block replaces it with
     * the front or back survivor.
     */
    private DodgeItem pickDodgeItem(@NonNull List<DodgeItem> items, List<DodgeRect> blockedRects, PointF[] pathPoints, Rect[] pathSegmentRects, boolean clockwise) {
        DodgeItem pickedItem = null;

        for (int i = 0; i < ListUtils.listSize(blockedRects); i++) {
            DodgeRect blocked = ListUtils.getListElement(blockedRects, i);
            if (blocked == null || blocked.getPriority() < 0) continue;

            List<DodgeItem> fallback = new ArrayList<>();

            // The loop runs backwards because items.remove(j) shifts the later elements.
            for (int j = ListUtils.listSize(items) - 1; j >= 0; j--) {
                DodgeItem item = ListUtils.getListElement(items, j);
                if (item == null) continue;

                switch (blocked.getType()) {
                    case DodgeRect.TYPE_SCREEN_EDGE:
                        if (1 - getScreenOverlap(item.bounds) > 0) {
                            fallback.add(items.remove(j));
                        }
                        break;
                    case DodgeRect.TYPE_ROUTE_OVERLAP:
                        if (getPathHitScore(pathPoints, pathSegmentRects, dodgeHelper.inflateRect(item.bounds, bubblePadding)) > 0) {
                            fallback.add(items.remove(j));
                        }
                        break;
                    case DodgeRect.TYPE_EXCLUSIVE:
                        // An exclusive block removes no candidate; it only picks one from the
                        // current list.
                        DodgeItem exclusive = clockwise
                                ? ListUtils.getListElement(items, 0)
                                : ListUtils.getLastElement(items);
                        if (exclusive != null) {
                            pickedItem = itemPool.acquire().reset().copyFrom(exclusive);
                        }
                        break;
                    default:
                        float overlap = dodgeHelper.getOverlapRatio(item.bounds, blocked.getBounds());
                        if (overlap > 0) {
                            fallback.add(items.remove(j));
                        }
                        break;
                }
            }

            boolean needFallback = items.isEmpty();

            for (int j = fallback.size() - 1; j >= 0; j--) {
                if (needFallback && pickedItem != null) {
                    items.add(fallback.remove(j));   //兜底策略，优先兜底选中的节点
                } else {
                    itemPool.release(fallback.remove(j));
                }
            }

            DodgeItem keepItem = clockwise
                    ? ListUtils.getListElement(items, 0)
                    : ListUtils.getLastElement(items);
            boolean shouldPromote = (keepItem != null) && (pickedItem != null);

            if (shouldPromote) {
                pickedItem = itemPool.acquire().reset().copyFrom(keepItem);
            }
        }

        return pickedItem;
    }


    /**
     * 按顺序返回第一个得分不小于0的点位，否则返回有效得分最高的点位
     */
    private DodgeItem findBestItem(@NonNull List<DodgeItem> items, List<DodgeRect> blockedRects, PointF[] pathPoints, Rect[] pathSegmentRects, boolean clockwise) {
        // For an empty list, both directions give bounds that fail the loop test at once, so null
        // is returned.
        int startIndex = clockwise ? 0 : ListUtils.listSize(items) - 1;
        int endIndex = clockwise ? ListUtils.listSize(items) - 1 : 0;

        float bestScore = Float.NaN;
        DodgeItem bestItem = null;
        for (int i = startIndex; clockwise ? i <= endIndex : i >= endIndex; i = clockwise ? i + 1 : i - 1) {
            DodgeItem itemTmp = ListUtils.getListElement(items, i);
            if (itemTmp == null) {
                continue;
            }

            float finalScore = scoreItem(itemTmp, blockedRects, pathPoints, pathSegmentRects);

            // Scores are never positive, so this fires only for a candidate with no penalty at
            // all, and the first such one in walk order wins.
            if (finalScore >= 0) {
                return itemTmp;
            }

            // NaN scores, where the exclusive floor was breached, are never chosen. On equal
            // scores the candidate met first in walk order is kept.
            if (!Float.isNaN(finalScore) && (Float.isNaN(bestScore) || finalScore > bestScore)) {
                bestScore = finalScore;
                bestItem = itemTmp;
            }
        }

        return bestItem;
    }

    public DodgeResult dodgeWithoutRoute(LocationPoint[] points, List<Rect> labelRects, List<DodgeRect> otherRects, boolean clockwise) {
        return dodge(points, labelRects, otherRects, null, clockwise, -1, null);
    }

    public void clearPool() {
        this.itemPool.clear();
    }

    /**
     * Returns the overlap ratio with the map bound, and 0 for null, so scoreItem would treat a
     * null bubble as fully off screen.
     */
    public float getScreenOverlap(Rect rect) {
        if (rect == null) {
            return 0f;
        }

        Rect mapRect = rectHelper.getMapBoundRect();
        return dodgeHelper.getOverlapRatio(rect, mapRect);
    }

    public float getPathHitScore(PointF[] path, Rect[] pathRects, Rect rect) {

        return intersectsPath(path, pathRects, rect) ? 1f : 0f;
    }

    /**
     * Returns null when there is no path or map, or when the simplified path holds a null point; a
     * monitor event is logged in that case. Callers pass null on to intersectsPath, which then
     * reports no hit. offset is passed to getSimplifiedPath.
     */
    public Point[] toScreenPoints(NaviPath path, int offset, @NonNull SuggestBubbleCache routeLocCache) {
        if (path == null) {
            return null;
        }

        if (map == null) {
            return null;
        }

        LatLng[] pathLocations = dodgeHelper.getSimplifiedPath(path, map.getProjection(), offset, routeLocCache);

        if (ArrayUtils.hasNullElement(pathLocations)) {
            Statistic.newEntity().monitor(CommonDodgeHelper.class, "toScreenLocations", "isPointInMapView filterPoints Contains Null");
            return null;
        }
        return map.getProjection().toScreenLocations(pathLocations, map.getCameraPosition());
    }

    public boolean isRectInScreen(Rect rect) {
        if (rect == null) {
            return false;
        }

        // Only the top-left and bottom-right corners are tested. Rect.contains(x, y) excludes the
        // right and bottom edges, so a rect whose right edge equals the bound's right edge fails.
        if (!rectHelper.getMapBoundRect().contains(rect.left, rect.top)) {
            return false;
        }

        if (!rectHelper.getMapBoundRect().contains(rect.right, rect.bottom)) {
            return false;
        }

        return true;
    }

    /**
     * Rect.contains is half-open: a point on the right or bottom edge of the bound counts as
     * outside.
     */
    public boolean isPointInScreen(Point point) {
        if (point == null) {
            return false;
        }
        Rect boundRect = rectHelper.getMapBoundRect();

        return boundRect.contains(point.x, point.y);
    }

    private boolean isPointFInScreen(PointF point) {
        if (point == null) {
            return false;
        }
        // The casts to int truncate toward zero, so 0.9 becomes 0.
        return isPointInScreen(new Point((int) point.x, (int) point.y));
    }

    /**
     * Tests each consecutive pair of points as a segment, together with the segment rect at index
     * i. Segments with a null endpoint are skipped, and fewer than two points give false. The rect
     * corners are computed once and reused for every segment.
     */
    public boolean intersectsPath(PointF[] pathPoints, Rect[] pathSegmentRects, Rect rect) {
        if (pathPoints == null) {
            return false;
        }

        List<Point> rectPoints = dodgeHelper.rectCorners(rect);

        for (int i = 1; i < ListUtils.arrayLength(pathPoints); i++) {
            PointF from = ListUtils.getArrayElement(pathPoints, i - 1);
            PointF to = ListUtils.getArrayElement(pathPoints, i);
            Rect pathSegmentRect = ListUtils.getArrayElement(pathSegmentRects, i);
            if (from != null && to != null && dodgeHelper.isSegmentHitRect(from, to, pathSegmentRect, rect, rectPoints)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Assigns each rect its priority from the callback, then sorts from highest to lowest, e.g. 1,
     * 5, 3 becomes 5, 3, 1. Collections.sort is stable, so rects of equal priority keep their
     * input order.
     */
    public void sortByPriority(List<DodgeRect> rects, PriorityCallback callback) {
        if (ListUtils.isListEmpty(rects)) {
            return;
        }

        if (callback == null) {
            return;
        }

        for (int i = 0; i < rects.size(); i++) {
            DodgeRect rect = rects.get(i);

            if (rect == null) {
                continue;
            }

            rect.setPriority(callback.priorityOf(rect.getType()));
        }

        Collections.sort(rects, new Comparator<DodgeRect>() {
            @Override
            public int compare(DodgeRect lhs, DodgeRect rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }

                // Returns the sign instead of casting the float difference to int, which would
                // turn a difference of 0.4 into 0.
                float diff = rhs.getPriority() - lhs.getPriority();

                if (diff > 0) {
                    return 1;
                }

                if (diff < 0) {
                    return -1;
                }

                return 0;
            }
        });
    }

    @NonNull
    public CommonDodgeHelper getDodgeHelper() {
        return dodgeHelper;
    }

    /**
     * 位置索引是否不超过路线当前匹配到的坐标索引
     */
    private boolean isNearRouteStart(NaviPath dragPath, int locationIndex) {
        // True when locationIndex <= coordIndex. With coordIndex 10, index 10 gives true and 11
        // gives false. Without match info coordIndex is 0, so only index 0 or below counts.
        return locationIndex < getCoordIndex(dragPath, Navigator.getInstance().getCommonData().getLocMatchInfos()) + 1;
    }

    /**
     * Falls back to 0 when the path or map is missing, the route id is empty, or there is no entry
     * for that route.
     */
    private int getCoordIndex(NaviPath naviPath, Map<String, LocMatchInfo> locMatchInfoMap) {
        if (naviPath == null || locMatchInfoMap == null) {
            return 0;
        }
        String dragRouteId = naviPath.routeId;

        if (TextUtils.isEmpty(dragRouteId)) {
            return 0;
        }

        LocMatchInfo locMatchInfo = locMatchInfoMap.get(dragRouteId);
        if (locMatchInfo == null) {
            return 0;
        }

        return locMatchInfo.coordIndex;
    }
}
