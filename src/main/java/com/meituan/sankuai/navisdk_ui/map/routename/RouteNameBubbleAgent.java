/*
 * Manages the road-name bubble markers shown along the planned route, and keeps them clear of
 * traffic-light rects and other map items. Bubble arrays arrive through the whiteboard key
 * "route_name_bubble_info", and markers refresh on that message, on visibility changes and on
 * location updates. updateMarkers is the central step: it drops markers whose bubble id has gone,
 * then for each bubble runs dodgeDescriptor. dodgeDescriptor builds candidate points for that
 * bubble from the anchor's min/max display window on the current path, lets
 * RouteNameBubbleDodgeHelper pick a free spot, and then the marker is created or moved. The
 * bubbles array and the showInfos map are the shared state; clearBubbles empties both, and
 * updateMarkers does nothing until a new array arrives.
 */
package com.meituan.sankuai.navisdk_ui.map.routename;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.map.navi.naviengine.model.RoadNameBubble;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRect;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRectHelper;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeResult;
import com.meituan.sankuai.navisdk_ui.map.collision.LocationPoint;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.map.suggest.CommonDodgeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugLayerAgent;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.mapcore.utils.PointD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RouteNameBubbleAgent extends BaseNaviAgent {
    /**
     * Filled by buildLocationPoints only while logging is on and FLAG_BIT_26 is reached; keyed by
     * bubble id, read by publishDebugPoints, and set back to null by clearBubbles.
     */
    private HashMap<Integer, List<NaviPoint>> debugPointsByBubbleId;
    /**
     * Latest bubble array; null means there is nothing to show, which makes both updateMarkers and
     * isBubbleEnabled bail out.
     */
    private RoadNameBubble[] bubbles;
    /**
     * Static, so the one-second throttle in updateMarkers is shared by every instance of this
     * agent, not kept per instance.
     */
    private static long lastRefreshTime = 0;
    @NonNull
    private final HashMap<Integer, RouteNameBubbleShowInfo> showInfos = new HashMap<>();
    /**
     * Field initializers run after the super constructor, so getView, getMapView2 and getMtMap2
     * are read once here, before the whiteboard handlers are registered.
     */
    private final RouteNameBubbleDodgeHelper dodgeHelper = new RouteNameBubbleDodgeHelper(getView(), getMapView2(), new CommonDodgeHelper(getMtMap2()));
    private final DodgeRectHelper rectHelper = new DodgeRectHelper(getView(), getMapView2());

    public RouteNameBubbleAgent(AgentManager agentManager, View view) {
        super(agentManager, view);

        // Receives a fresh bubble array from the engine side and redraws immediately.
        getWhiteboard().register("route_name_bubble_info", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // Any payload that is not a RoadNameBubble array, including null, clears all
                // bubbles and markers.
                RoadNameBubble[] bubbles = TypeUtil.castOrNull(msg, RoadNameBubble[].class);
                if (bubbles == null) {
                    clearBubbles();
                    return null;
                }

                RouteNameBubbleAgent.this.bubbles = bubbles;
                // When bubbles are disabled the array is still stored, so a later forced refresh
                // can use it; the forced refresh here skips the one-second throttle.
                if (isBubbleEnabled()) {
                    updateMarkers(true, false);
                    updateMarkerVisibility();
                }

                return null;
            }
        });

        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                CalculateRouteSuccessBean calculateRouteSuccessBean = TypeUtil.castOrNull(msg, CalculateRouteSuccessBean.class);
                if (calculateRouteSuccessBean == null) {
                    return null;
                }
                // Only a route that actually changed invalidates the bubbles; a recalculation that
                // keeps the route leaves the markers as they are.
                if (calculateRouteSuccessBean.isChanged) {
                    clearBubbles();
                }
                return null;
            }
        });
        // 气泡可显示时返回当前气泡信息
        getWhiteboard().register("get_route_name_bubble", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // Hands back the live showInfos map itself, so callers see later marker changes;
                // null when bubbles should not be visible.
                return shouldShowBubbles() ? showInfos : null;
            }
        });
    }

    @Override
    public void onNaviStart() {

    }


    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // Reloads the array from the navigator's common data without touching markers; the next
        // updateMarkers call works from it.
        bubbles = Navigator.getInstance().getCommonData().getRoadNameBubbles();
    }


    @Override
    public void onReroute() {
        super.onReroute();
        // A new route makes every anchor index stale, so the bubbles and markers are dropped until
        // a new array arrives.
        clearBubbles();
    }

    @Override
    public void onVisibilityChanged(boolean isViewModeChanged, boolean repairRouteCamera) {
        super.onVisibilityChanged(isViewModeChanged, repairRouteCamera);
        // Forced refresh that also rebuilds each existing descriptor's bubble images from its road
        // name.
        updateMarkers(true, true);

    }

    @Override
    public void onLocationUpdate(NaviLocation location) {
        super.onLocationUpdate(location);
        // Not forced, so with frequent fixes markers move at most once per second.
        updateMarkers(false, false);
        updateMarkerVisibility();
    }

    /**
     * 从startHint处开始，每隔一段距离插一个点
     * @param path 路线
     * @param startHint 开始hint
     * @param tailHint 结束hint
     * @param totalSegLength 路段总长度
     * @param naviPoints 收集点的列表
     */
    private void interpolatePoints(@NonNull NaviPath path, @NonNull NaviPoint startHint, @NonNull NaviPoint tailHint, float totalSegLength, @NonNull List<NaviPoint> naviPoints, boolean pathStartHit, @NonNull RoadNameBubble bubbleInfo) {
        // 路段的实际点个数 点之间的间隔为点间隔
        int pointsNum = (int)Math.ceil((totalSegLength / UIAbbr.getBusinessConfig().mt_navi_route_name_bubble_point_distance));
        // 均分段数 分段的个数比路段的点个数要 + 1
        int partitions = pointsNum - 1 + 1;
        // Worked example: if the configured spacing were 20 and the segment 50 long, pointsNum =
        // ceil(2.5) = 3, partitions = 3, partitionLength = 1/3 and gap ≈ 16.67, giving two inner
        // points at 1/3 and 2/3 of the segment.
        float partitionLength = 1.0F / partitions;
        // 计算实际进行插值的点的距离
        double gap = totalSegLength / partitions;
        MTMap mtMap = getMtMap2();
        if (mtMap == null) {
            return;
        }
        // Points are spaced evenly on the projected plane between the two ends and then mapped
        // back to LatLng, rather than measured along the ground.
        PointD startPoint = mtMap.getProjection().toPointD(startHint.getLatLng());
        PointD endPoint = mtMap.getProjection().toPointD(tailHint.getLatLng());
        if (startPoint == null || endPoint == null) {
            return;
        }
        double xRange = endPoint.x - startPoint.x;
        double yRange = endPoint.y - startPoint.y;
        // Runs from 1 to pointsNum - 1, so neither end point is produced here; the tail is handled
        // as the next segment's start, and the start only when pathStartHit.
        for (int i = 1; i <= pointsNum - 1; i++) {
            PointD point = new PointD(startPoint.x + partitionLength * xRange * i,
                    startPoint.y + partitionLength * yRange * i);
            LatLng latLng = mtMap.getProjection().toLatLng(point);
            if (latLng != null) {
                NaviPoint interpolated = new NaviPoint(latLng.latitude, latLng.longitude);
                // 更新一下中间点的剩余距离
                float distanceToEnd = (float) (startHint.getDistanceToEnd() - i * gap);
                // Distance-to-end of the anchor point; a point is kept only if its own
                // distance-to-end lies in [anchor + minDisplay, anchor + maxDisplay].
                float cameraDis = path.getPointDistanceToEnd(bubbleInfo.getAnchorPointIndex());
                float minDis = cameraDis + bubbleInfo.getMinDisplayDistance();
                float maxDis = cameraDis + bubbleInfo.getMaxDisplayDistance();
                // 保证要插的点至少在限制再内
                if (distanceToEnd < minDis || distanceToEnd > maxDis) {
                    continue;
                }
                interpolated.setDistanceToEnd(distanceToEnd);
                naviPoints.add(interpolated);
            }
        }
        // 如果命中了，那么直接位置加上此点
        if (pathStartHit) {
            // The hit start point goes in after its inner points, so the list is not strictly
            // ordered along the path.
            naviPoints.add(startHint);
        }

    }

    /**
     * Turns hit shape-point indices into a denser list of candidate points; returns null for a
     * null list or when either end of the list cannot be read.
     */
    private List<NaviPoint> collectBubblePoints(@NonNull NaviPath path, List<Integer> bubbleHitIndices, @NonNull RoadNameBubble bubbleInfo) {
        if (bubbleHitIndices == null) {
            return null;
        }
        List<NaviPoint> naviPoints = new ArrayList<>();
        // Hit indices are gathered walking back from the anchor, so they are descending: the last
        // element is the smallest index and the first the largest.
        Integer lastHitIndiex = ListUtils.getLastElement(bubbleHitIndices);
        Integer firstHitIndex = ListUtils.getFirstElement(bubbleHitIndices);
        if (lastHitIndiex == null || firstHitIndex == null) {
            return null;
        }
        // 从最小命中索引的前一个点收集到最大命中索引的后一个点
        for (int i = lastHitIndiex - 1; i <= firstHitIndex + 1; i++) {
            // Covers one extra shape point on each side of the hit range, so the segments entering
            // and leaving the window also get interpolated points that fall inside it.
            NaviPoint naviPoint = ListUtils.getArrayElement(path.shapePoints, i);
            if (naviPoint == null) {
                continue;
            }
            NaviPoint tailHint = ListUtils.getArrayElement(path.shapePoints, i + 1);
            // 说明是最后一个点
            if (tailHint == null) {
                // The path's final shape point has no following segment, so it is added as is.
                naviPoints.add(naviPoint);
                continue;
            }
            // 是否命中
            boolean pathHit = (i >= lastHitIndiex && i <= firstHitIndex);
            // 剩余距离之差即为该段路段的长度
            float totalSegLength = naviPoint.getDistanceToEnd() - tailHint.getDistanceToEnd();
            // 命中并且路段长度不大于点间隔
            if (pathHit && totalSegLength <= UIAbbr.getBusinessConfig().mt_navi_route_name_bubble_point_distance) {
                // A hit segment no longer than the spacing contributes only its start point;
                // longer hit segments and the two border segments are filled by interpolatePoints,
                // which applies the display window.
                naviPoints.add(naviPoint);
            } else {
                // 带插值的添加
                interpolatePoints(path, naviPoint, tailHint, totalSegLength, naviPoints, pathHit, bubbleInfo);
            }

        }
        return naviPoints;
    }

    /**
     * Keeps the current spot unless it is unset or collides; only then are candidates rebuilt and
     * a new spot chosen. Returns null when there is no current path, and the caller then skips the
     * bubble.
     */
    private NaviMarkerDescriptor dodgeDescriptor(NaviMarkerDescriptor rnbMarkerDescriptor, RoadNameBubble bubbleInfo) {
        if (rnbMarkerDescriptor.getPosition() == null || dodgeHelper.collidesWithRects(rnbMarkerDescriptor, buildDodgeRects())) {
            // Candidates are rebuilt from the current path and projection on each re-dodge, since
            // screen positions change with the camera.
            LocationPoint[] locationPoints = getLocationPoints(bubbleInfo);
            if (locationPoints == null) {
                return null;
            }
            DodgeResult dodgeResult = dodgeHelper.dodgeMarker(locationPoints, buildDodgeRects(), rnbMarkerDescriptor);
            // The dodge state becomes the descriptor's selected bubble position, which
            // updateMarkers reads through getCurrentPosition.
            rnbMarkerDescriptor.setPositionIndex(dodgeResult.getState());
            LocationPoint location = dodgeResult.getLocation();
            if (location == null) {
                // No free spot found: the descriptor loses its LatLng and gets z-index -1.
                rnbMarkerDescriptor.setLatLng(null);
                rnbMarkerDescriptor.setZIndex(-1);
            } else {
                rnbMarkerDescriptor.setLatLng(location.latLng);
                rnbMarkerDescriptor.setZIndex(location.getIndex());
            }
        }
        return rnbMarkerDescriptor;
    }

    private LocationPoint[] getLocationPoints(RoadNameBubble bubbleInfo) {
        NaviPath path = Navigator.getInstance().getCurrentPath();
        if (path == null) {
            return null;
        }
        LocationPoint[] locationPoints = buildLocationPoints(bubbleInfo, path);
        // Reorders the candidates before dodging, so the dodger considers them in the order set by
        // RouteNameBubbleDodgeHelper.orderPoints.
        locationPoints = dodgeHelper.orderPoints(path, locationPoints);
        return locationPoints;
    }

    /**
     * 是否显示 rnb
     * 这里是总开关
     */
    private boolean isBubbleEnabled() {
        // Enabled only when bubbles are present and either no overlay options are set or those
        // options enable route-name bubbles.
        NaviViewOverlayOptions options = getViewOptions().getNaviViewOverlayOptions();
        if (options == null) {
            return bubbles != null;
        } else {
            if(!options.isRouteNameBubbleEnable()) {
                return false;
            }
        }
        // 外部要求为开的情况下则需要判断一下bubble是否有 bubble不存在 就别想开关了
        return bubbles != null;
    }

    /**
     * Also the visibility passed to new markers and applied by updateMarkerVisibility; it needs a
     * map, because it depends on the current zoom level.
     */
    private boolean shouldShowBubbles() {
        // 总开关开着
        if (!isBubbleEnabled()) {
            return false;
        }
        // 地图存在
        MTMap mtMap = getMtMap2();
        if (mtMap == null) {
            return false;
        }
        // 地图不显示底图的情况下不显示
        return !UiConstants.MarkerParam.shouldShowNameBubble(mtMap.getZoomLevel());
    }

    private void publishDebugPoints() {
        // Merges every bubble's candidate list into one array so the debugger gets a single
        // logPoints call.
        if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_26)) {
            if (debugPointsByBubbleId == null) {
                debugPointsByBubbleId = new HashMap<>();
            }
            List<NaviPoint> debugPoints = new ArrayList<>();
            for (Integer id : debugPointsByBubbleId.keySet()) {
                List<NaviPoint> points = debugPointsByBubbleId.get(id);
                if (points == null) {
                    continue;
                }
                debugPoints.addAll(points);
            }
            Navigator.getInstance().getDebugger().logPoints(ListUtils.toArray(debugPoints, new NaviPoint[0]), NavigateDebugger.FLAG_BIT_26);
        }
    }

    /**
     * Runs when either debug rect flag is set. With logging on and FLAG_BIT_25 set, rects go to
     * "debug_shape_common_rec"; otherwise they go to "debug_view_draw_rect".
     */
    private void drawDebugRects() {
        if (!Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_27)
                && !Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
            return;
        }

        // One screen rect per shown bubble, computed from its descriptor with the current
        // projection.
        ArrayList<Rect> rects = new ArrayList<>();

        MTMap mtMap = getMtMap2();
        if (mtMap == null) {
            return;
        }

        if (showInfos.isEmpty()) {
            return;
        }

        Iterator<Integer> iterator = showInfos.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();

            final RouteNameBubbleShowInfo info = showInfos.get(key);
            if (info == null) {
                return;
            }
            rects.add(info.getDescriptor().computeScreenRect(mtMap.getProjection()));
        }

        DebugLayerAgent.MsgHolder holder = new DebugLayerAgent.MsgHolder();
        holder.rects = rects;
        holder.key = "routeNameBubble";
        if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
            getWhiteboard().dispatch("debug_shape_common_rec", holder);
        } else {
            getWhiteboard().dispatch("debug_view_draw_rect", holder);
        }
    }

    /**
     * needRefreshMarkers bypasses the throttle; refresh_start_to_end also rebuilds the bubble
     * images of existing markers. Both callers that pass true for either flag also pass true for
     * needRefreshMarkers.
     */
    private void updateMarkers(boolean needRefreshMarkers, boolean refresh_start_to_end) {
        if (bubbles == null) {
            return;
        }
        // Example: a call at t = 1500 ms after a refresh at t = 1000 ms gives canRefresh false, so
        // an unforced call returns here.
        boolean canRefresh = System.currentTimeMillis() - lastRefreshTime >= 1000;
        if (!needRefreshMarkers && !canRefresh) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();
        // Destroys markers whose bubble id is absent from the new array before placing the rest.
        if (!showInfos.isEmpty()) {
            retainExistingMarkers();
        }
        for (int i = 0; i < ListUtils.arrayLength(bubbles); i++) {
            RoadNameBubble bubbleInfo = bubbles[i];
            if (bubbleInfo == null) {
                continue;
            }
            int id = bubbleInfo.getBubbleID();
            String roadName = bubbleInfo.getRoadName();
            RouteNameBubbleShowInfo info = showInfos.get(id);
            if (info == null) {
                // 初始化
                NaviMarkerDescriptor descriptor = RouteNameBubbleMarkerHelper.buildNaviMarkerDescriptor(getContext3(), roadName);
                // No path means no marker is added, so this bubble is tried again on the next
                // update.
                descriptor = dodgeDescriptor(descriptor, bubbleInfo);
                if (descriptor == null) {
                    continue;
                }
                NaviMarkerDescriptor.Position position = descriptor.getCurrentPosition();
                if (position == null) {
                    continue;
                }
                // The array index i is passed to the marker options along with the dodged position
                // and the current visibility.
                MarkerOptions markerOptions = RouteNameBubbleMarkerHelper.buildMarkerOptions(position.getIcon(), descriptor.getPosition(), position.getAnchor(), shouldShowBubbles(), i);
                if (markerOptions == null) {
                    continue;
                }
                MTMap mtMap = getMtMap2();
                if (mtMap == null) {
                    continue;
                }
                Marker marker = mtMap.addMarker(markerOptions);
                // Recorded under the bubble id, so the next update takes the else branch and moves
                // this marker instead of adding another.
                showInfos.put(id, new RouteNameBubbleShowInfo(marker, descriptor));
            } else {
                // 设置新的位置
                NaviMarkerDescriptor descriptor = info.getDescriptor();
                // The existing descriptor is re-dodged in place, so its last chosen position is
                // kept when it still does not collide.
                descriptor = dodgeDescriptor(descriptor, bubbleInfo);
                if (descriptor == null) {
                    continue;
                }
                if (refresh_start_to_end) {
                    // Positions are rebuilt after dodging, and getCurrentPosition below then reads
                    // the selected index from the new list.
                    descriptor.setPositions(RouteNameBubbleMarkerHelper.buildPositions(getContext3(), roadName));
                }
                NaviMarkerDescriptor.Position position = descriptor.getCurrentPosition();
                if (position == null) {
                    continue;
                }
                BitmapDescriptor icon = position.getIcon();
                float[] anchor = position.getAnchor();

                Marker marker = info.getMarker();
                marker.setIcon(icon);
                // The anchor array is read as two entries, x then y.
                marker.setAnchor(anchor[0], anchor[1]);
                marker.setPosition(descriptor.getPosition());
            }
        }
        // Sent after every pass that gets past the throttle, even when no marker moved.
        getWhiteboard().dispatch("route_name_bubble_position_change", null);
        drawDebugRects();
        publishDebugPoints();
    }

    @NonNull
    private List<DodgeRect> buildDodgeRects() {
        // Obstacles are all traffic-light rects plus one DodgeRect of type 8, which
        // RouteNameBubbleDodgeHelper gives priority 1.
        List<DodgeRect> dodgeRects = new ArrayList<>();
        dodgeRects.addAll(rectHelper.getAllTrafficLightDodgeRects(this));
        dodgeRects.add(new DodgeRect().setType(8));
        // Under either debug flag the obstacle rects are drawn under their own key, so they can be
        // told apart from the bubble rects.
        if(Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_27) || Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
            DebugLayerAgent.MsgHolder holder = new DebugLayerAgent.MsgHolder();
            holder.rects = DodgeRect.extractRects(dodgeRects);
            holder.key = "routeNameBubbleDoge";
            if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
                getWhiteboard().dispatch("debug_shape_common_rec", holder);
            } else {
                getWhiteboard().dispatch("debug_view_draw_rect", holder);
            }
        }
        return dodgeRects;
    }

    /**
     * Collects candidate positions for one bubble as LocationPoints pairing a screen point with a
     * LatLng; returns null for a null bubble.
     */
    private LocationPoint[] buildLocationPoints(RoadNameBubble bubbleInfo, @NonNull NaviPath naviPath) {
        if (bubbleInfo == null) {
            return null;
        }
        // 锚点信息
        int anchorIndex = bubbleInfo.getAnchorPointIndex();
        // 最大最小展示信息
        int maxDis = bubbleInfo.getMaxDisplayDistance();
        int minDis = bubbleInfo.getMinDisplayDistance();
        // 命中信息
        List<Integer> bubbleHitIndices = new ArrayList<>();
        // 从锚点向路线起点方向遍历
        for (int i = anchorIndex; i > 0; i --) {
            // 与锚点距离在最小、最大展示距离之间的点为命中
            float d = naviPath.getPathDistanceBetweenIndex(anchorIndex, i);
            // Example: anchor 10, min 30, max 100; if points 9..5 lie 10, 35, 60, 90, 120 back
            // from it, 9 is skipped, 8, 7 and 6 hit, and 5 stops the walk. Index 0 is never
            // checked.
            if (d < minDis) {
                continue;
            }
            if (d > maxDis) {
                // Distance grows as i moves back from the anchor, so once past max no later point
                // can hit.
                break;
            }
            bubbleHitIndices.add(i);
        }

        // 收集路段的点
        List<NaviPoint> bubblePoints = collectBubblePoints(naviPath, bubbleHitIndices, bubbleInfo);
        if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_26)) {
            if (debugPointsByBubbleId == null) {
                debugPointsByBubbleId = new HashMap<>();
            }
            // Stores the points before null filtering, so the debug view shows exactly what
            // collectBubblePoints produced.
            debugPointsByBubbleId.put(bubbleInfo.getBubbleID(), bubblePoints);
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(bubblePoints); i ++) {
            NaviPoint naviPoint = bubblePoints.get(i);
            if (naviPoint == null) {
                continue;
            }
            latLngs.add(naviPoint.getLatLng());
        }
        // Only non-null points survive, so all arrays below share one index per kept point.
        LatLng[] arrays = latLngs.toArray(new LatLng[0]);
        Point[] wrapPoints = new Point[arrays.length];
        for (int i = 0; i < ListUtils.arrayLength(arrays); i ++) {
            MTMap mtMap = getMtMap2();
            if (mtMap == null) {
                continue;
            }
            // Without a map the screen point stays null while the LatLng is still paired with it
            // below.
            wrapPoints[i] = mtMap.getProjection().toScreenLocation(ListUtils.getArrayElement(arrays, i));
        }
        LocationPoint[] locationPoints = new LocationPoint[wrapPoints.length];
        for (int i = 0; i < locationPoints.length; i ++) {
            // Entry i pairs the screen point with the LatLng at the same index.
            locationPoints[i] = new LocationPoint(ListUtils.getArrayElement(wrapPoints, i), ListUtils.getArrayElement(arrays, i));
        }
        return locationPoints;
    }

    /**
     * Destroys every recorded marker, then empties the map so no entry points to a destroyed
     * marker.
     */
    private void clearMarkers() {
        if (showInfos != null) {
            Iterator<Integer> iterator = showInfos.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                RouteNameBubbleShowInfo info = showInfos.get(key);
                if (info == null) {
                    continue;
                }
                MarkerUtils.destroyMarker(info.getMarker());
            }
            showInfos.clear();
        }
    }

    /**
     * Keeps markers whose bubble id is still in the current array and destroys the rest.
     */
    private void retainExistingMarkers() {
        if (showInfos.isEmpty()) {
            return;
        }
        if (bubbles == null) {
            showInfos.clear();
        }
        HashMap<Integer, RouteNameBubbleShowInfo> retainInfos = new HashMap<>();
        for (int i = 0; i < ListUtils.arrayLength(bubbles); i ++) {
            if (bubbles[i] == null) {
                continue;
            }
            final int key = bubbles[i].getBubbleID();
            final RouteNameBubbleShowInfo info = showInfos.get(key);
            if (info == null) {
                continue;
            }
            retainInfos.put(key, info);
            // Taken out of showInfos, so the clearMarkers call below does not destroy it.
            showInfos.remove(key);
        }
        // clear deprecated markers
        clearMarkers();
        if (!retainInfos.isEmpty()) {
            showInfos.putAll(retainInfos);
        }
    }

    /**
     * 清除气泡
     */
    private void clearBubbles() {
        // Resets the debug points, the bubble array and all markers; updateMarkers does nothing
        // until a new array comes in.
        if (debugPointsByBubbleId != null) {
            debugPointsByBubbleId = null;
        }
        if (bubbles != null) {
            bubbles = null;
        }
        clearMarkers();
    }

    /**
     * Applies the same shouldShowBubbles result to each recorded marker, so zoom or option changes
     * take effect without moving markers.
     */
    private void updateMarkerVisibility() {
        Iterator<Integer> iterator = showInfos.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();

            final RouteNameBubbleShowInfo info = showInfos.get(key);
            if (info == null) {
                return;
            }

            Marker marker = info.getMarker();
            if (marker == null) {
                return;
            }

            marker.setVisible(shouldShowBubbles());
        }
    }
}
