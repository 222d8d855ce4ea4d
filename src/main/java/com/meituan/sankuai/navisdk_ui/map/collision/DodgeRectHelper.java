/*
 * Computes the screen rectangles that map content has to dodge: panels and overlay views of the
 * navigation layout, the car icon, and map markers such as route-name bubbles, traffic lights,
 * electronic eyes and the jam bubble. A view's rectangle comes from getGlobalVisibleRect and is
 * all zeros when the view is hidden. A marker's rectangle comes from projecting its position to
 * the screen and expanding it by icon size and anchor. Areas build on each other: the top panel is
 * aligned to the map bounds and stretched down to the ETA guide, and the lane guide and dynamic
 * area are aligned to that top panel.
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.routename.RouteNameBubbleShowInfo;
import com.meituan.sankuai.navisdk_ui.map.trafficlight.NaviTrafficLightsBubbleShowInfo;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取避让信息图层
 */

public class DodgeRectHelper {

    /**
     * Views are looked up once in the constructor and may be null when an id is absent from the
     * root; getViewGlobalRect then yields an all-zero rect and getVisibleRect yields null.
     */
    private final MapView mapView;
    private final View infoPanel;
    private final View topPanel;
    private final View infoDrawer;
    private final View guideLaneRoot;
    private final View customBottomContainer;
    private final View currentRoadView;
    private final View etaGuideView;
    /**
     * Null when the helper was built without a MapView; the route-name, car, jam-bubble and
     * traffic-light methods that project through it then return null.
     */
    private MTMap map;
    //底图bounds缓存
    private Rect cachedMapRect;
    //车标默认宽高
    private final BitmapDescriptor drivingLocationIcon = BitmapDescriptorFactory.fromBitmap(
            BitmapUtils.loadBitmap(NaviInit.getContext(), "mtnv_mt_driving_loc"));

    /**
     * Reads the map from the view when one is given and resolves every panel view once; root must
     * be non-null because it is dereferenced directly.
     */
    public DodgeRectHelper(View root, MapView mapView) {
        if (mapView != null) {
            this.map = mapView.getMap();
        }
        this.mapView = mapView;
        infoPanel = root.findViewById(ResourceProxy.ViewId.mtnv_rl_info_panel);
        topPanel = root.findViewById(ResourceProxy.ViewId.mtnv_top_panel);
        infoDrawer = root.findViewById(ResourceProxy.ViewId.mtnv_cl_info_drawer);
        guideLaneRoot = root.findViewById(ResourceProxy.ViewId.mtnv_ll_guide_lane_root);
        customBottomContainer = root.findViewById(ResourceProxy.ViewId.mtnv_ll_custom_bottom_container);
        currentRoadView = root.findViewById(ResourceProxy.ViewId.mtnv_tv_current_road);
        etaGuideView = root.findViewById(ResourceProxy.ViewId.mtnv_cl_info_eta_guide);
    }

    /**
     * Turns a projected anchor point into the icon's screen bounds, and leaves the out rect
     * untouched when point or marker is null. Example: a 40x60 icon anchored at (0.5, 1.0) and
     * projected to (200, 300) gives left 180, top 240, right 220, bottom 300. A missing icon gives
     * a zero-size rect at the point.
     */
    private static void fillMarkerRect(Point point, Marker marker, @NonNull Rect outRect) {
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
        }
    }

    /**
     * Keeps only markers whose tag is a MarkerTag of type 1; untagged markers and other tag
     * classes get -1 from getMarkerTagType and are dropped before the survivors are projected.
     */
    public static List<Rect> collectMarkerRects(List<Marker> allMarkers,
                                                Projection projection) {
        List<Marker> selectedMarkers = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(allMarkers); i++) {
            Marker marker = ListUtils.getListElement(allMarkers, i);
            if (1 == getMarkerTagType(marker)) {
                selectedMarkers.add(marker);
            }
        }
        return markersToRects(selectedMarkers, projection);
    }

    /**
     * 单个marker转Rect
     *
     * @param marker         marker的ref，不进行修改
     * @param projection     projection
     * @param container      返回值容器，若为null则内部创建传出
     * @return rect
     */
    public static Rect markerToRect(Marker marker,
                                    Projection projection,
                                    Rect container) {
        // Hidden markers yield no rect, so they never take part in dodging.
        if (null == marker || !marker.isVisible() || null == projection) {
            return null;
        }
        Point point = projection.toScreenLocation(marker.getPosition());
        if (null == point) {
            return null;
        }
        // A caller-supplied container is filled and returned so one Rect can be reused; otherwise
        // a new one is allocated.
        if (container == null) {
            container = new Rect();
        }
        fillMarkerRect(point, marker, container);
        return container;
    }

    /**
     * Markers that markerToRect rejects are skipped, so the output can be shorter than the input
     * and indices need not line up with markers.
     */
    public static List<Rect> markersToRects(List<Marker> markers,
                                            Projection projection) {
        List<Rect> outRects = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(markers); i++) {
            Marker marker = ListUtils.getListElement(markers, i);
            Rect rect = markerToRect(marker, projection, null);
            if (null != rect) {
                outRects.add(rect);
            }
        }
        return outRects;
    }

    /**
     * Returns -1 for a null marker or a tag that isn't a MarkerTag, which never matches the type
     * filter in collectMarkerRects.
     */
    private static int getMarkerTagType(Marker marker) {
        if (marker == null) {
            return -1;
        }
        Object tagObj = marker.getTag();
        MarkerTag tag = TypeUtil.castOrNull(tagObj, MarkerTag.class);
        if (null == tag) {
            return -1;
        }
        return tag.type;
    }

    //获取所有路名避让rect
    private List<Rect> getRouteNameBubbleRects(@NonNull BaseNaviAgent agent) {
        if (null == map) {
            return null;
        }
        // The whiteboard reply is taken as a map keyed by integer; null entries and entries
        // without a marker are skipped before projection.
        HashMap<Integer, RouteNameBubbleShowInfo> routeNameBubbleHashMap =
                (HashMap<Integer, RouteNameBubbleShowInfo>) ListUtils.
                getSingleElement(agent.getWhiteboard().dispatch("get_route_name_bubble", null));
        if (routeNameBubbleHashMap == null) {
            return null;
        }
        List<Marker> bubbleList = new ArrayList<>();
        for (int key : routeNameBubbleHashMap.keySet()) {
            RouteNameBubbleShowInfo info = routeNameBubbleHashMap.get(key);
            if (info == null) {
                continue;
            }
            Marker marker = info.getMarker();
            if (marker != null) {
                bubbleList.add(marker);
            }
        }
        return markersToRects(bubbleList, map.getProjection());
    }

    //获取避让区域矩形
    public static Rect getVisibleRect(View view) {
        // Returns null only for a null view; a view that isn't VISIBLE gives an all-zero Rect,
        // which isValidRect rejects.
        if (view == null) {
            return null;
        }
        Rect rect = new Rect();
        if (view.getVisibility() == View.VISIBLE) {
            view.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    //获取view在屏幕全局(整个touch事件在界面的全局范围，包括状态栏等）rect坐标
    @NonNull
    private Rect getViewGlobalRect(View view) {
        // Never null: a null or non-VISIBLE view yields an all-zero Rect, so callers test the
        // result with isValidRect rather than for null.
        Rect rect = new Rect();
        if (null != view && view.getVisibility() == View.VISIBLE) {
            view.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    //底部避让区域：定制底部容器视区向上扩展底部边距，并与当前道路视区合并
    public Rect getBottomDodgeRect() {
        // Null when the custom bottom container is missing, hidden or all zeros, meaning there is
        // no bottom dodge area.
        Rect customBottomRect = getCustomBottomRect();
        if (customBottomRect == null) {
            return null;
        }

        //复制一份，不修改原rect
        Rect dodgeRect = new Rect(customBottomRect);
        //当前道路避让区域
        Rect currentRoadRect = getVisibleRect(currentRoadView);

        // The top is raised by the bottom margin. Example: a container top of 1800 and a margin of
        // 48 give 1752; a visible current-road view with top 1700 then lifts it to 1700, while one
        // with top 1760 leaves 1752.
        dodgeRect.top -= (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_bottom_margin);
        //取定制的底部容器视区与当前道路视区的最小者作为避让区域
        if (isValidRect(currentRoadRect)) {
            dodgeRect.top = Math.min(currentRoadRect.top, dodgeRect.top);
        }

        return dodgeRect;
    }

    //获取车标矩形
    public Rect getCarDodgeRect(BitmapDescriptor drivingLocationIcon) {
        // A null argument falls back to the default car icon loaded when the helper was created.
        if (null == drivingLocationIcon) {
            drivingLocationIcon = this.drivingLocationIcon;
        }
        ICommonData commonData = Navigator.getInstance().getCommonData();
        if (commonData == null) {
            Statistic.newEntity().monitor(DodgeRectHelper.class, "getCarDodgeRect", "commonData is null");
            return null;
        }

        NaviLocation naviLocation = commonData.getNaviLocation();
        if (naviLocation == null) {
            return null;
        }

        if (map == null) {
            return null;
        }

        Point carPos = map.getProjection().toScreenLocation(naviLocation.getLatLng());
        if (null == carPos) {
            return null;
        }
        Rect carRect = new Rect();
        // The rect is centred on the projected car position using only the icon size; no anchor is
        // applied. Example: a 60x80 icon at (500, 900) gives left 470, top 860, right 530, bottom
        // 940.
        carRect.left = (int) (carPos.x - drivingLocationIcon.getWidth() * 0.5);
        carRect.top = (int) (carPos.y - drivingLocationIcon.getHeight() * 0.5);
        carRect.right = (int) (carPos.x + drivingLocationIcon.getWidth() * 0.5);
        carRect.bottom = (int) (carPos.y + drivingLocationIcon.getHeight() * 0.5);

        return carRect;
    }

    //获取动态避让
    public Rect getDynamicDodgeRect() {
        // Null when the map-aligned top panel rect is all zeros, as it is when the panel is
        // hidden.
        Rect topPanelRect = getTopPanelRect(true);
        if (!isValidRect(topPanelRect)) {
            return null;
        }

        Rect dynamicDodgeRect = new Rect();
        // The area spans the width of the map-aligned top panel and starts at its bottom edge.
        dynamicDodgeRect.top = topPanelRect.bottom;
        dynamicDodgeRect.left = topPanelRect.left;
        dynamicDodgeRect.right = topPanelRect.right;
        // The configured base height times the screen scale gives a minimum height, and the bottom
        // reaches the lowest of that, the info drawer and the lane guide. Example: top 400, scale
        // 3 and base 50 give 550; with a hidden drawer (bottom 0) and a lane-guide bottom of 620
        // the result is 620.
        int minBottom = (int) (PhoneUtils.getScreenScale() * UIAbbr.getBusinessConfig().mt_navi_dimen_dodge_dynamic_base_height);
        dynamicDodgeRect.bottom = Math.max(dynamicDodgeRect.top + minBottom, Math.max(getInfoDrawerRect().bottom, getLaneGuideRect().bottom));
        return dynamicDodgeRect;
    }

    //获取所有电子眼矩形
    public List<DodgeRect> getElectronicEyeDodgeRects(@NonNull BaseNaviAgent agent) {
        //电子眼marker
        List<Marker> electronicEyeMarkers = (List<Marker>) ListUtils.
                getSingleElement(agent.getWhiteboard().dispatch("electronic_eye_list", null));
        // Projects through the agent's map rather than the field set in the constructor, and keeps
        // only markers tagged type 1.
        List<Rect> electronicRects = collectMarkerRects(electronicEyeMarkers, agent.getMtMap2().getProjection());

        List<DodgeRect> electronicEyeDodgeRects = new ArrayList();
        for (int i = 0; i < ListUtils.listSize(electronicRects); i++) {
            Rect electronicEyeRect = ListUtils.getListElement(electronicRects, i);
            // Each electronic-eye rect is wrapped with type 2.
            electronicEyeDodgeRects.add(
                    new DodgeRect().setBounds(electronicEyeRect).setType(2)
            );
        }
        return electronicEyeDodgeRects;
    }

    //获取单独的拥堵泡泡矩形
    public Rect getJamBubbleDodgeRect(@NonNull BaseNaviAgent agent) {
        if (map == null) {
            return null;
        }
        NaviMarkerDescriptor jamBubbleDescriptor = (NaviMarkerDescriptor) ListUtils.
                getSingleElement(agent.getWhiteboard().dispatch("get_jam_bubble", null));
        // The rect itself comes from the descriptor's computeScreenRect with the current
        // projection; a missing descriptor gives null.
        return jamBubbleDescriptor != null ? jamBubbleDescriptor.computeScreenRect(map.getProjection()) : null;
    }

    //获取车道引导视图矩形
    @NonNull
    public Rect getLaneGuideRect() {
        // Never null; when the lane guide is hidden its all-zero rect is returned unchanged.
        Rect guideLaneRect = getViewGlobalRect(guideLaneRoot);
        //左右边界与top面板（地图bound范围）对齐
        if (isValidRect(guideLaneRect)) {
            // Left and right come from the map-aligned top panel, which is recomputed on each
            // call.
            guideLaneRect.left = getTopPanelRect(true).left;
            guideLaneRect.right = getTopPanelRect(true).right;
        }
        return guideLaneRect;
    }

    //地图bounds
    @NonNull
    public Rect getMapBoundRect() {
        // Recomputed when the cache is all zeros or config disables caching; otherwise the first
        // valid rect is reused, so while caching is on, later changes to the map view's bounds are
        // not picked up.
        if (!isValidRect(cachedMapRect) || UIAbbr.getBusinessConfig().mt_navi_map_bound_cache_disable) {
            cachedMapRect = getViewGlobalRect(mapView);
        }

        return cachedMapRect;
    }

    //获取所有路名避让rect
    public List<DodgeRect> getRouteNameDodgeRects(@NonNull BaseNaviAgent agent) {
        List<Rect> rects = getRouteNameBubbleRects(agent);

        List<DodgeRect> dodgeRects = new ArrayList();
        for (int i = 0; i < ListUtils.listSize(rects); i++) {
            Rect r = ListUtils.getListElement(rects, i);
            // Each route-name bubble rect is wrapped with type 13.
            dodgeRects.add(
                    new DodgeRect().setBounds(r).setType(13)
            );
        }
        return dodgeRects;
    }

    //获取非隐藏状态下的定制底部容器rect
    public Rect getCustomBottomRect() {
        // Null and all-zero rects are turned into null, so callers only need a null check.
        Rect rect = getVisibleRect(customBottomContainer);
        if (!isValidRect(rect)) {
            return null;
        }
        return rect;
    }

    //Top面板视区，若withMapBound标识true则上、左、右边界与地图bound一致
    @NonNull
    public Rect getTopPanelRect(boolean withMapBound) {
        // Never null; a hidden top panel returns its all-zero rect with no map alignment or ETA
        // extension.
        Rect topPanelRect = getViewGlobalRect(topPanel);
        if (isValidRect(topPanelRect)) {
            if (withMapBound) {
                //修改上、左、右bound范围至地图bound范围
                Rect mapBoundRect = getMapBoundRect();
                // Top, left and right snap to the map bounds while the bottom keeps the panel's
                // own edge.
                topPanelRect.top = mapBoundRect.top;
                topPanelRect.left = mapBoundRect.left;
                topPanelRect.right = mapBoundRect.right;
            }
            //底部取top面板与ETA引导视图的较大者
            Rect etaRect = getEtaGuideRect();
            // A hidden ETA guide has bottom 0, so the max keeps the panel's bottom; a visible
            // guide that reaches lower extends the panel down to it.
            topPanelRect.bottom = Math.max(topPanelRect.bottom, etaRect.bottom);
        }
        return topPanelRect;
    }

    //信息面板避让区域
    public Rect getInfoPanelRect(boolean withMapBound) {
        // Unlike getTopPanelRect, a hidden or all-zero info panel gives null here.
        Rect infoPanelRect = getViewGlobalRect(infoPanel);
        if (!isValidRect(infoPanelRect)) {
            return null;
        }
        if (withMapBound) {
            //修改上、左、右bound范围至地图bound范围
            Rect mapBoundRect = getMapBoundRect();
            infoPanelRect.top = mapBoundRect.top;
            infoPanelRect.left = mapBoundRect.left;
            infoPanelRect.right = mapBoundRect.right;
        }
        return infoPanelRect;
    }

    //获取所有红绿灯的矩形
    public List<DodgeRect> getTrafficLightDodgeRects(@NonNull BaseNaviAgent agent, int level) {
        List<Rect> rects = getTrafficLightRects(agent, level);
        List<DodgeRect> dodgeRects = new ArrayList();
        for (int i = 0; i < ListUtils.listSize(rects); i++) {
            Rect r = ListUtils.getListElement(rects, i);
            // Each traffic-light rect is wrapped with type 12.
            dodgeRects.add(
                    new DodgeRect().setBounds(r).setType(12)
            );
        }
        return dodgeRects;
    }

    //获取红绿灯矩形
    public List<Rect> getTrafficLightRects(@NonNull BaseNaviAgent agent, int level) {
        if (null == map) {
            return null;
        }
        List<NaviTrafficLightsBubbleShowInfo> bubbles = (List<NaviTrafficLightsBubbleShowInfo>) ListUtils.
                getSingleElement(agent.getWhiteboard().dispatch("get_traffic_light_bubble", null));
        if (bubbles == null) {
            return null;
        }

        List<Marker> markers = new ArrayList<>();
        // Null bubbles, and bubbles whose first marker is missing or hidden, are skipped.
        for (NaviTrafficLightsBubbleShowInfo info : bubbles) {
            if (info == null) {
                continue;
            }
            Marker p = info.getFirstMarker();
            if (p == null || !p.isVisible()) {
                continue;
            }
            // Level -1 keeps every visible marker; any other level keeps only markers with a
            // strictly greater z-index. Example: level 5 keeps z-index 6 but drops 5.
            if (level == -1) {
                markers.add(p);
            } else {
                if (p.getZIndex() > level) {
                    markers.add(p);
                }
            }
        }
        return markersToRects(markers, map.getProjection());
    }

    public static Rect getMarkerRect(Marker marker, Projection projection) {
        return markerToRect(marker, projection, null);
    }

    /**
     * Only null and the all-zero rect count as invalid; an empty or inverted rect with any
     * non-zero coordinate still passes.
     */
    public static boolean isValidRect(Rect rect) {
        if (rect == null) {
            return false;
        }
        if (rect.left == 0 && rect.top == 0 && rect.right == 0 && rect.bottom == 0) {
            return false;
        }
        return true;
    }

    /**
     * Never null; all zeros when the ETA guide is hidden.
     */
    public Rect getEtaGuideRect() {
        return getViewGlobalRect(etaGuideView);
    }

    @NonNull
    public Rect getInfoDrawerRect() {
        return getViewGlobalRect(infoDrawer);
    }

    /**
     * Level -1 includes every visible traffic-light marker whatever its z-index.
     */
    public List<DodgeRect> getAllTrafficLightDodgeRects(@NonNull BaseNaviAgent agent) {
        return getTrafficLightDodgeRects(agent, -1);
    }
}
