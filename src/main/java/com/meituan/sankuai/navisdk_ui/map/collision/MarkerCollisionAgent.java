/*
 * Keeps a registry of markers by id and decides whether a given marker collides, either by lying
 * outside the visible map area or by overlapping a registered marker of an equal or higher group.
 * Each check projects all registered markers plus the checked one to screen rects in one batch,
 * using the current camera target and zoom, and then compares those rects. The visible map rect is
 * cached from the map view. When the debugger flag is set, the computed rects are sent to the
 * whiteboard for drawing.
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.ArrayUtils;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugLayerAgent;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerCollisionAgent extends BaseNaviAgent implements IMarkerCollision {
    //调试用
    private final DebugLayerAgent.MsgHolder debugMsgHolder = new DebugLayerAgent.MsgHolder();
    //参与碰撞检测的marker
    private final Map<String, Marker> markersById = new HashMap<>();

    //地图可视区域
    private Rect cachedMapRect;
    //是否开启调试绘制
    private final boolean debugEnabled = Navigator.getInstance().getDebugger()
            .hasReached(NavigateDebugger.FLAG_BIT_5);

    public MarkerCollisionAgent(AgentManager agentManager) {
        super(agentManager);
    }

    @Override
    public void onNaviStart() {
    }

    @Override
    public void addMarker(Marker marker) {
        if (null == marker) {
            return;
        }
        // Keyed by marker id, so adding a marker whose id is already present replaces the earlier
        // entry; null is ignored.
        markersById.put(marker.getId(), marker);
    }

    @Override
    public boolean isColliding(Marker marker) {
        // A null marker is reported as not colliding.
        return checkMarkerCollision(marker);
    }

    @Override
    public void removeMarker(Marker marker) {
        if (null == marker) {
            return;
        }
        markersById.remove(marker.getId());
    }

    /**
     * Same anchor-based bounds as DodgeRectHelper.fillMarkerRect, but a null point or marker is
     * reported to monitoring and the rect is left as passed in, all zeros when freshly created.
     */
    private void fillMarkerRect(Point point, Marker marker, @NonNull Rect outRect) {
        if (null != point && null != marker) {
            int width = marker.getIcon() != null ? marker.getIcon().getWidth() : 0;
            int height = marker.getIcon() != null ? marker.getIcon().getHeight() : 0;
            float anchorU = marker.getAnchorU();
            float anchorV = marker.getAnchorV();

            /**
             * anchorU : 在 Icon 资源中，从左到右的相对位移，
             * 1-anchorU 含义为在 Icon 资源中，从右到左的相对位移
             * anchorV : 在 Icon 资源中，从上到下的相对位移
             * 1-anchorV 含义为在 Icon 资源中，从下到上的相对位移
             * Marker 在屏幕内从上到下相对位移为anchorV，为 (-anchorV * height) 到 ((1 - anchorV) * height)
             */
            outRect.left = (int) (point.x - (width * anchorU));
            outRect.top = (int) (point.y - (height * anchorV));
            outRect.right = (int) (point.x + (width * (1 - anchorU)));
            outRect.bottom = (int) (point.y + (height * (1 - anchorV)));
        } else {
            Statistic.newEntity().monitor(MarkerCollisionAgent.class, "buildRect", "point || marker is null");
        }
    }

    /**
     * <pre>
     * 需要判定碰撞的mMarker，会与地图和其他Marker建立碰撞关系。
     * 以下两个条件满足一个即可：
     * 1. 碰撞边界超界
     * 2. 与level >= mMarker的level的marker碰撞
     * 若满足以上条件则认为被碰撞
     * </pre>
     */
    private boolean checkMarkerCollision(Marker markerToCheck) {
        if (null == markerToCheck) {
            return false;
        }

        // Null when the map view isn't visible, in which case both bounds checks below are
        // skipped.
        Rect mapRect = getCachedMapRect();
        //所有参与碰撞检测的Marker
        List<Marker> otherMarkers = new ArrayList<>(markersById.values());
        // The checked marker joins the projection batch even when unregistered, so it still gets a
        // rect.
        if (!markersById.containsKey(markerToCheck.getId())) {
            otherMarkers.add(markerToCheck);
        }

        Map<String, Rect> markerScreenRects = computeMarkerScreenRects(getMtMap2(),
                getMtMap2().getZoomLevel(), otherMarkers);

        //未能计算出屏幕矩形
        if (markerScreenRects.isEmpty()) {
            // An empty map means the batch could not be projected, for example because one
            // position was null, and the marker is then treated as not colliding.
            return false;
        }

        // Removing the checked marker keeps it from being compared with itself in the loop below.
        otherMarkers.remove(markerToCheck);

        Rect checkRect = markerScreenRects.get(markerToCheck.getId());
        
        //检查一：mMarker是否向界外发生碰撞
        if (null == checkRect || (mapRect != null && !Rect.intersects(mapRect, checkRect))) {
            // A missing rect, or one lying wholly outside the visible map rect, counts as a
            // collision.
            return true;
        }

        //检查二：mMarker是否向优先级不低于自己的Marker发生碰撞
        for (int i = 0; i < otherMarkers.size(); i++) {
            Marker otherMarker = otherMarkers.get(i);
            if (otherMarker == null) {
                continue;
            }

            // Markers in a lower group than the checked one are skipped, so only equal or higher
            // groups can collide with it. Example: a checked marker in group 2 is compared with a
            // group-3 marker but not with a group-1 marker.
            int currentMarkerLevel = MarkerUtils.getMarkerGroup(markerToCheck);
            int otherMarkerLevel = MarkerUtils.getMarkerGroup(otherMarker);

            if (otherMarkerLevel < currentMarkerLevel)
                continue;

            Rect otherRect = markerScreenRects.get(otherMarker.getId());
            //其他不需要避让的marker不参与碰撞检测
            if (null == otherRect) {
                continue;
            }
            // Other markers lying wholly off the visible map are ignored.
            if (mapRect != null && !Rect.intersects(mapRect, otherRect)) {
                continue;
            }
            if (Rect.intersects(otherRect, checkRect)) {
                return true;
            }
        }

        return false;
    }


    //地图可视区域
    private Rect getCachedMapRect() {
        // Same caching rule as DodgeRectHelper.getMapBoundRect, but an all-zero result is returned
        // as null.
        if (!DodgeRectHelper.isValidRect(cachedMapRect) || UIAbbr.getBusinessConfig().mt_navi_map_bound_cache_disable) {
            cachedMapRect = DodgeRectHelper.getVisibleRect(getMapView2());
        }
        if (!DodgeRectHelper.isValidRect(cachedMapRect)) {
            return null;
        }
        return cachedMapRect;
    }

    @NonNull
    private Map<String, Rect> computeMarkerScreenRects(MTMap map, float zoom, @NonNull List<Marker> markers) {
        Map<String, Rect> markerScreenRects = new HashMap<>();
        if (ListUtils.isListEmpty(markers)) {
            return markerScreenRects;
        }
        //取出markers中的所有latLng
        LatLng[] latLngs = new LatLng[markers.size()];
        // Slot i of latLngs matches index i of markers, so projected points can be paired back
        // with markers by position; null markers or positions leave a null slot and are reported.
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = ListUtils.getListElement(markers, i);
            if (marker != null) {
                LatLng latLng = marker.getPosition();
                if (latLng != null) {
                    latLngs[i] = latLng;
                } else {
                    Statistic.newEntity().monitor(MarkerCollisionAgent.class, "getScreenPoints",
                            "marker.getPosition() is null");
                }
            } else {
                Statistic.newEntity().monitor(MarkerCollisionAgent.class, "getScreenPoints", "marker is null");
            }
        }
        CameraPosition cameraPosition = map.getCameraPosition();
        if (null == cameraPosition || cameraPosition.target == null) {
            return markerScreenRects;
        }

        // Projection uses a camera built from the current target and the given zoom, with NaN for
        // the other two camera parameters.
        CameraPosition position = new CameraPosition(cameraPosition.target, zoom, Float.NaN, Float.NaN);


        // A single null slot abandons the whole batch and returns an empty map.
        if (ArrayUtils.hasNullElement(latLngs)) {
            Statistic.newEntity().monitor(MarkerCollisionAgent.class, "toScreenLocations",
                    "getScreenPoints latLngs Contains Null");
            return markerScreenRects;
        }
        //利用Projection提供的方法，获取经纬度对应的屏幕坐标系像素坐标值。
        Point[] screenPoints = map.getProjection().toScreenLocations(latLngs, position);

        if (null == screenPoints) {
            return markerScreenRects;
        }

        // Rects are keyed by marker id, so two markers sharing an id keep only the later rect.
        for (int i = 0; i < screenPoints.length; i++) {
            Point point = screenPoints[i];
            Marker marker = ListUtils.getListElement(markers, i);
            Rect rect = new Rect();
            fillMarkerRect(point, marker, rect);
            markerScreenRects.put(marker.getId(), rect);
        }

        // Sends a copy of the rects for drawing only when the debugger flag was set when this
        // agent was created.
        if (debugEnabled) {
            //调试，在底图上画出marker碰撞边界
            debugMsgHolder.rects = new ArrayList<>(markerScreenRects.values());
            getWhiteboard().dispatch("debug_view_draw_rect", debugMsgHolder);
        }
        return markerScreenRects;
    }

}
