/*
 * Screen-space geometry for keeping suggestion bubbles clear of the route. Route shape points are
 * thinned per zoom level with DouglasPeucker and cached by zoom in a SuggestBubbleCache, then
 * projected to screen Points. Segment bounding rects, rectangle corners and offsets are built from
 * those Points and tested against bubble rectangles with the segment-crossing and overlap-ratio
 * checks. The zoom-indexed tolerance and distance tables are filled lazily on first lookup, and
 * every zoom passed in is clamped to 7..19 before use.
 */
package com.meituan.sankuai.navisdk_ui.map.suggest;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.utils.ArrayUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugShapeAgent;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Projection;
import com.sankuai.meituan.mapsdk.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonDodgeHelper {
    /**
     * Every projection and the scale lookup go through this map, and a null map makes them return
     * null or 0.
     */
    private final MTMap map;

    private NaviView naviView;

    //缩放级别范围
    private final int minZoom = 7;
    private final int maxZoom = 19;
    //各缩放级别的抽稀精度，数值越大，降采样后点越少
    @NonNull
    private final Map<Integer, Integer> toleranceByZoom = new HashMap<>();
    //各缩放级别下相邻保留点的最小距离
    @NonNull
    private final Map<Integer, Integer> distanceFilterByZoom = new HashMap<>();

    public CommonDodgeHelper(MTMap map) {
        this.map = map;
    }

    private LatLngBounds getBoundsFromProjection(Projection projection) {
        if (projection == null) {
            return null;
        }
        VisibleRegion visibleRegion = projection.getVisibleRegion();
        if (visibleRegion == null) {
            Statistic.newEntity().monitor(CommonDodgeHelper.class, "getBoundsFromProjection", "visibleRegion is null");
            return null;
        }
        return visibleRegion.getLatLngBounds();
    }

    /**
     * 截取首尾落在屏幕内的点之间的部分，两端各多保留一个点
     */
    private List<LatLng> getInScreenLatLngList(Projection projection, List<LatLng> latlngs) {
        // Trims leading points until one lies in the visible bounds, and trailing points back to
        // the last visible one. One extra point is kept at each end so segments leaving the screen
        // stay whole. Example: with ten points of which indices 3..6 are visible, it returns
        // indices 2..7.
        if (latlngs == null) {
            return null;
        }
        LatLngBounds latLngBounds = getBoundsFromProjection(projection);
        if (latLngBounds == null) {
            Statistic.newEntity().monitor(CommonDodgeHelper.class, "getInScreenLatLngList", "latLngBounds is null");
            return null;
        }
        int end = latlngs.size() - 1;
        int start;
        for (start = 0; start < end && !isInBounds(latLngBounds, ListUtils.getListElement(latlngs, start)); start++) {
        }
        for (; start < end && !isInBounds(latLngBounds, ListUtils.getListElement(latlngs, end)); end--) {
        }
        // A list of one point, or a list whose visible points collapse to a single index, yields
        // null.
        if (start == end) {
            return null;
        }
        int from = Math.max(start - 1, 0);
        int to = Math.min(end + 1, latlngs.size() - 1);
        List<LatLng> inScreen = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            LatLng latLng = ListUtils.getListElement(latlngs, i);
            if (latLng != null) {
                inScreen.add(latLng);
            }
        }
        return inScreen;
    }

    private List<LatLng> toLatLngList(NaviPoint[] naviPoints) {
        if (naviPoints == null) {
            return null;
        }
        // Null NaviPoints are skipped, so list indices may not match array indices.
        List<LatLng> latlngs = new ArrayList<>();
        for (int i = 0; i < ListUtils.arrayLength(naviPoints); i++) {
            NaviPoint naviPoint = ListUtils.getArrayItem(naviPoints, i);
            if (naviPoint != null) {
                latlngs.add(naviPoint.getLatLng());
            }
        }
        return latlngs;
    }

    private void initDistanceFilterMap() {
        Map<Integer, Integer> distances = this.distanceFilterByZoom;
        // The non-empty check makes the table fill only once per helper instance.
        if (!distances.isEmpty()) {
            return;
        }
        // Zoom 7 keeps points at least 5000 apart and zoom 19 uses 0, which disables the filter.
        distances.put(7, 5000);
        distances.put(8, 2000);
        distances.put(9, 1000);
        distances.put(10, 500);
        distances.put(11, 200);
        distances.put(12, 100);
        distances.put(13, 50);
        distances.put(14, 20);
        distances.put(15, 10);
        distances.put(16, 5);
        distances.put(17, 2);
        distances.put(18, 1);
        distances.put(19, 0);
    }

    private void initToleranceMap() {
        Map<Integer, Integer> tolerances = this.toleranceByZoom;
        if (!tolerances.isEmpty()) {
            return;
        }
        // Tolerances shrink as the zoom grows, from 1000 m at zoom 7 to 1 m from zoom 16 up.
        tolerances.put(7, 1000);
        tolerances.put(8, 500);
        tolerances.put(9, 200);
        tolerances.put(10, 100);
        tolerances.put(11, 50);
        tolerances.put(12, 20);
        tolerances.put(13, 10);
        tolerances.put(14, 5);
        tolerances.put(15, 2);
        tolerances.put(16, 1);
        tolerances.put(17, 1);
        tolerances.put(18, 1);
        tolerances.put(19, 1);
    }

    /**
     * 判断线段 start-end 与线段 corner-oppositeCorner 是否相交（包围盒快速排斥 + 跨立实验）
     */
    private static boolean isSegmentsIntersect(PointF start, PointF end, Point corner, Point oppositeCorner) {
        // Uses the bounding-box rejection first and then the two cross-product straddle tests.
        // Because only a strictly positive product rejects, touching or collinear-overlapping
        // segments count as intersecting. Any null argument yields false.
        boolean intersect = false;
        if (start != null && end != null && corner != null && oppositeCorner != null) {
            float cornerX = corner.x;
            float cornerY = corner.y;
            float oppositeX = oppositeCorner.x;
            float oppositeY = oppositeCorner.y;
            if (!(Math.max(start.x, end.x) < Math.min(cornerX, oppositeX))
                    && !(Math.max(start.y, end.y) < Math.min(cornerY, oppositeY))
                    && !(Math.max(cornerX, oppositeX) < Math.min(start.x, end.x))
                    && !(Math.max(cornerY, oppositeY) < Math.min(start.y, end.y))) {
                float startX = start.x;
                float deltaY = oppositeY - cornerY;
                float startY = start.y;
                float deltaX = oppositeX - cornerX;
                float endX = end.x;
                float endY = end.y;
                if (!(((startX - cornerX) * deltaY - (startY - cornerY) * deltaX)
                        * ((endX - cornerX) * deltaY - (endY - cornerY) * deltaX) > 0.0F)
                        && !(((cornerX - startX) * (endY - startY) - (cornerY - startY) * (endX - startX))
                        * ((oppositeX - startX) * (endY - startY) - (oppositeY - startY) * (endX - startX)) > 0.0F)) {
                    intersect = true;
                }
            }
        }
        return intersect;
    }

    public static boolean isSegmentIntersectRect(Rect rect, Point begin, Point end) {
        // Endpoints are tested with Rect.contains, which includes the left and top edges but
        // excludes the right and bottom. With both ends outside, the segment can only pass through
        // the rectangle by crossing one of its two diagonals.
        if (rect != null && begin != null && end != null) {
            // 任一端点在矩形内即相交
            if (!rect.contains(begin.x, begin.y) && !rect.contains(end.x, end.y)) {
                // 检查与两条对角线是否相交
                if (isSegmentsIntersect(new PointF(begin.x, begin.y), new PointF(end.x, end.y),
                        new Point(rect.left, rect.top), new Point(rect.right, rect.bottom))) {
                    return true;
                }
                return isSegmentsIntersect(new PointF(begin.x, begin.y), new PointF(end.x, end.y),
                        new Point(rect.right, rect.top), new Point(rect.left, rect.bottom));
            }
            return true;
        }
        return false;
    }

    public Point toScreenPoint(LatLng latlng) {
        if (latlng == null) {
            return null;
        }
        // Projects through the array path with a single element, so it returns null whenever that
        // path does.
        Point[] pts = toScreenPointArray(new LatLng[]{latlng});
        return ListUtils.getArrayItem(pts, 0);
    }

    public Point[] toScreenPoints(List<LatLng> latlngs) {
        if (latlngs == null) {
            return null;
        }

        // An empty list gives an empty array rather than null, which lets callers tell no points
        // from a failed projection.
        if (ListUtils.listSize(latlngs) == 0) {
            return new Point[0];
        }else {
            return toScreenPointArray(latlngs.toArray(new LatLng[0]));
        }
    }

    public Point[] toScreenPointArray(LatLng[] latlngs) {
        if(map == null){
            return null;
        }

        CameraPosition cameraPosition = map.getCameraPosition();
        if(cameraPosition == null || cameraPosition.target == null){
            return null;
        }

        // Builds a fresh CameraPosition from the current target, zoom, tilt and bearing and
        // projects against it.
        CameraPosition cannotChangeCameraPosition = new CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
        // A single null element rejects the whole array, so the result never holds partial
        // projections.
        if (ArrayUtils.hasNullElement(latlngs)) {
            Statistic.newEntity().monitor(CommonDodgeHelper.class, "toScreenLocations", "toMapViewLocation suggestLocLatLngArray  Contains Null");
            return null;
        }
        return map.getProjection().toScreenLocations(latlngs, cannotChangeCameraPosition);
    }

    /**
     * 以 center 为中心生成一个半边长为 halfLength 的正方形 Rect
     */
    public Rect pointToRect(Point center, int halfLength) {
        if (center == null) return null;
        Rect rect = new Rect();
        rect.left = center.x - halfLength;
        rect.top = center.y - halfLength;
        rect.right = center.x + halfLength;
        rect.bottom = center.y + halfLength;
        return rect;
    }

    /**
     * 将一个 Rect 向外扩增 halfLength
     */
    public Rect inflateRect(Rect r, int halfLength) {
        if(r == null) return null;
        Rect rect = new Rect();
        rect.left = r.left - halfLength;
        rect.top = r.top - halfLength;
        rect.right = r.right + halfLength;
        rect.bottom = r.bottom + halfLength;
        return rect;
    }

    /**
     * 按当前缩放级别的最小距离过滤相邻过近的点
     */
    public List<LatLng> filterByDistance(List<NaviPoint> naviPoints, int zoom) {
        // Keeps a point only when its distance-to-end is at least minDistance below that of the
        // last kept point, and the first non-null point is always kept. Example at zoom 15 (10):
        // distances 1000, 995, 988 keep 1000 and 988, because 1000 - 995 = 5 is too small.
        NaviPoint lastPoint = null;
        if (naviPoints == null) {
            return null;
        }
        int minDistance = getDistanceFilter(zoom);
        List<LatLng> latlngs = new ArrayList<>();
        for (int i = 0; i < naviPoints.size(); i++) {
            NaviPoint naviPoint = naviPoints.get(i);
            if (naviPoint != null
                    && (lastPoint == null || minDistance <= 0
                    || !(lastPoint.getDistanceToEnd() - naviPoint.getDistanceToEnd() < minDistance))) {
                latlngs.add(naviPoint.getLatLng());
                lastPoint = naviPoint;
            }
        }
        return latlngs;
    }

    public List<LatLng> filterInBounds(List<LatLng> latlngs, Projection projection) {
        // Unlike getInScreenLatLngList, this keeps every visible point without neighbours, and it
        // drops nulls. It returns null when the bounds are unavailable.
        if (latlngs == null) {
            return null;
        }
        LatLngBounds latLngBounds = getBoundsFromProjection(projection);
        if (latLngBounds == null) {
            return null;
        }
        List<LatLng> inBounds = new ArrayList<>();
        for (int i = 0; i < latlngs.size(); i++) {
            LatLng latLng = latlngs.get(i);
            if (latLng != null && latLngBounds.contains(latLng)) {
                inBounds.add(latLng);
            }
        }
        return inBounds;
    }

    /**
     * 取按缩放级别抽稀后的路线形点，结果按级别缓存
     */
    public LatLng[] getSimplifiedPath(NaviPath naviPath, Projection projection, int zoom, @NonNull SuggestBubbleCache cache) {
        if (naviPath == null) {
            return null;
        }
        // Cache entries are keyed only by zoom, so a cached result is reused whatever naviPath is
        // passed.
        List<LatLng> simplified = cache.getLatLngsByIndex().get(zoom);
        if (simplified == null) {
            simplified = DouglasPeucker.simplify(toLatLngList(naviPath.shapePoints), getTolerance(zoom));
            cache.getLatLngsByIndex().put(zoom, simplified);
        }
        // 调试模式下绘制抽稀结果
        if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_24)) {
            DebugShapeAgent.showDiluteRoad(simplified);
        }
        // The trimmed list only serves as a test that some part of the path is on screen. When it
        // passes, the full simplified path is returned, and when it fails, or the path has no
        // shape points, the result is null.
        return getInScreenLatLngList(projection, simplified) != null ? simplified.toArray(new LatLng[0]) : null;
    }

    /**
     * 每相邻两点组成线段的包围矩形，下标 i 对应点 i-1 到点 i 的线段
     */
    public Rect[] toSegmentRects(Point[] points) {
        if (points == null) {
            return null;
        }
        // Index 0 is always null, and an entry stays null when either of its two points is null.
        Rect[] rects = new Rect[points.length];
        for (int i = 1; i < ListUtils.arrayLength(points); i++) {
            Point previous = ListUtils.getArrayItem(points, i - 1);
            Point current = ListUtils.getArrayItem(points, i);
            if (previous != null && current != null) {
                rects[i] = new Rect(Math.min(previous.x, current.x), Math.min(previous.y, current.y),
                        Math.max(previous.x, current.x), Math.max(previous.y, current.y));
            }
        }
        return rects;
    }

    public int getDistanceFilter(int zoom) {
        initDistanceFilterMap();
        // Relies on initDistanceFilterMap having an entry for every clamped zoom, 7 through 19.
        return distanceFilterByZoom.get(clampZoom(zoom)).intValue();
    }

    public int getTolerance(int zoom) {
        initToleranceMap();
        return toleranceByZoom.get(clampZoom(zoom)).intValue();
    }

    public PointF[] toPointFArray(Point[] points) {
        if (points == null) {
            return null;
        }
        // Keeps array positions aligned with the input, so null Points stay null.
        PointF[] pointFs = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            pointFs[i] = point == null ? null : new PointF(point.x, point.y);
        }
        return pointFs;
    }

    /**
     * 两矩形相交面积占第一个矩形面积的比例
     */
    public float getOverlapRatio(Rect rect, Rect other) {
        // Overlap is measured against the first rectangle only, so the ratio is not symmetric.
        // Example: rect 0,0,10,10 and other 5,5,20,20 give 25 / 100 = 0.25. No overlap, or a
        // zero-area first rectangle, gives 0.
        if (rect != null && other != null) {
            float overlapWidth = Math.min(rect.right, other.right) - Math.max(rect.left, other.left);
            float overlapHeight = Math.min(rect.bottom, other.bottom) - Math.max(rect.top, other.top);
            if (!(overlapWidth <= 0.0F) && !(overlapHeight <= 0.0F)) {
                float overlapArea = overlapWidth * overlapHeight;
                float area = (rect.bottom - rect.top) * (rect.right - rect.left);
                if (area == 0.0F) {
                    return 0.0F;
                }
                return overlapArea / area;
            }
        }
        return 0.0F;
    }

    //矩形四个顶点：左上、右上、右下、左下
    public List<Point> rectCorners(Rect r) {
        if (r == null) {
            return null;
        }
        // isSegmentHitRect depends on this order, because indices 0 and 2, and 1 and 3, form the
        // diagonals.
        List<Point> corners = new ArrayList<>();
        corners.add(new Point(r.left, r.top));
        corners.add(new Point(r.right, r.top));
        corners.add(new Point(r.right, r.bottom));
        corners.add(new Point(r.left, r.bottom));
        return corners;
    }

    public float getScalePerPixel() {
        MTMap map = this.map;
        if (map == null) {
            return 0.0F;
        }
        // Multiplies the map's scale per pixel by the density. It returns 0 when there is no map,
        // so divide by the result only after checking it.
        return map.getScalePerPixel() * PhoneUtils.getDensity();
    }

    /**
     * 判断线段是否与 rect 相交，corners 为 rect 的四个顶点
     */
    public boolean isSegmentHitRect(PointF start, PointF end, Rect segmentBounds, Rect rect, List<Point> corners) {
        // segmentBounds gives a cheap rejection before the exact test. The rest mirrors
        // isSegmentIntersectRect but uses the precomputed corners and truncates float endpoints to
        // int for the containment check.
        if (!isRectIntersect(segmentBounds, rect)) {
            return false;
        }
        if (start != null && end != null && rect != null && ListUtils.listSize(corners) == 4) {
            if (!rect.contains((int) start.x, (int) start.y) && !rect.contains((int) end.x, (int) end.y)) {
                if (isSegmentsIntersect(start, end, corners.get(0), corners.get(2))) {
                    return true;
                }
                return isSegmentsIntersect(start, end, corners.get(1), corners.get(3));
            }
            return true;
        }
        return false;
    }

    private int clampZoom(int zoom) {
        // Clamps to the 7..19 range that both lookup tables cover.
        if (zoom >= 19) {
            return 19;
        }
        if (zoom <= 7) {
            return 7;
        }
        return zoom;
    }

    private boolean isInBounds(@NonNull LatLngBounds latLngBounds, LatLng latLng) {
        return latLng != null && latLngBounds.contains(latLng);
    }

    public Rect offsetRect(Point offset, Rect rect) {
        if (offset != null && rect != null) {
            int x = offset.x;
            int y = offset.y;
            return new Rect(rect.left + x, rect.top + y, rect.right + x, rect.bottom + y);
        }
        return null;
    }

    public Rect offsetRectByPointF(PointF offset, Rect rect) {
        if (offset == null) {
            return null;
        }
        // Offsets are truncated toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        return offsetRect(new Point((int) offset.x, (int) offset.y), rect);
    }

    public int getClampedZoom(float zoom) {
        // Rounds before clamping: 15.6 becomes 16, and 6.2 becomes 6, which clamps to 7.
        return clampZoom(Math.round(zoom));
    }

    public boolean isRectIntersect(Rect rect, Rect other) {
        // Comparisons are strict, so rectangles that only share an edge do not intersect.
        return rect != null && other != null && rect.right > other.left && rect.left < other.right
                && rect.top < other.bottom && rect.bottom > other.top;
    }
}
