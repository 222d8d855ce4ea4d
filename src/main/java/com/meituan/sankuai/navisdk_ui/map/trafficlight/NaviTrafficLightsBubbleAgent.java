/*
 * Keeps countdown bubbles for route traffic lights on the navigation map in step with the
 * countdown list posted on the whiteboard. Each "traffic_countdown" message is merged with the
 * current bubbles by route coordinate index: bubbles are reused, created or destroyed, each with
 * one or two map markers. A dodge helper places each bubble so that it avoids overlay,
 * electronic-eye and other traffic-light rectangles. Camera moves, location updates, overview
 * changes, option changes and visibility changes then recheck collisions or visibility over the
 * shared bubbleInfos list, while a changed route and navigation end destroy every marker.
 */
package com.meituan.sankuai.navisdk_ui.map.trafficlight;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OverviewSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.MapViewAgent;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRect;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRectHelper;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeResult;
import com.meituan.sankuai.navisdk_ui.map.collision.LocationPoint;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.map.suggest.CameraChangeFilter;
import com.meituan.sankuai.navisdk_ui.map.suggest.CommonDodgeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugLayerAgent;
import com.meituan.uploadfile.utils.BabelUtil;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviTrafficLightsBubbleAgent extends BaseNaviAgent {
    private static final String TAG = "NaviTrafficLightsBubbleAgent";
    private final CommonDodgeHelper commonDodgeHelper;
    @NonNull
    private final NaviTrafficLightsBubbleDodgeHelper bubbleDodgeHelper;
    @NonNull
    private final CameraChangeFilter cameraChangeFilter = new CameraChangeFilter();
    @NonNull
    private List<NaviTrafficLightsBubbleShowInfo> bubbleInfos = new ArrayList<>();
    private TrafficLightCountdownInfo trafficLightInfo;
    private final DodgeRectHelper dodgeRectHelper;
    /**
     * Link pair of the last light reported by reportTrafficLightError, so a faulty light seen
     * again in later countdown messages is not reported twice in a row.
     */
    private String lastTrafficLightId;
    private static final int OPTION_HIDE = 0;
    private static final int OPTION_SHOW = 1;
    private static final int OPTION_AUTO = 2;

    /**
     * Source retention makes this a compile-time hint only; nothing reads it at run time.
     */
    @IntDef({OPTION_HIDE, OPTION_SHOW, OPTION_AUTO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviTrafficLightShowOption {

    }

    public NaviTrafficLightsBubbleAgent(AgentManager shield, View uiView) {
        super(shield, uiView);
        commonDodgeHelper = new CommonDodgeHelper(getMtMap2());
        bubbleDodgeHelper = new NaviTrafficLightsBubbleDodgeHelper(getView(), getMapView2(), commonDodgeHelper);
        dodgeRectHelper = new DodgeRectHelper(getView(), getMapView2());
        // A recalculated route with isChanged set makes the old coordinate indexes meaningless, so
        // every marker is destroyed and the list emptied; the next countdown message rebuilds from
        // nothing.
        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object object) {
                CalculateRouteSuccessBean bean = TypeUtil.castOrNull(object, CalculateRouteSuccessBean.class);
                if (bean != null && bean.isChanged) {
                    clearBubbles();
                }
                return null;
            }
        });
        getWhiteboard().register("camera_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object object) {

                if (object instanceof MapViewAgent.CameraChangeMsg) {
                    MapViewAgent.CameraChangeMsg msg = (MapViewAgent.CameraChangeMsg) object;
                    // Camera moves arrive often, so the filter decides whether this agent handles
                    // this one; "camera_change_finish" below refreshes without the filter, so the
                    // end of a move is always handled.
                    if (msg.changed && msg.position != null
                            && cameraChangeFilter.shouldProcess(NaviTrafficLightsBubbleAgent.this)) {
                        // Visibility goes first so the overview state applies, then each bubble is
                        // checked for collision at the new camera position and moved only if it
                        // now overlaps something.
                        refreshBubbleVisibility();
                        refreshAllBubbles();
                    }
                }
                return null;
            }
        });

        getWhiteboard().register("camera_change_finish", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object object) {
                refreshBubbleVisibility();
                refreshAllBubbles();
                return null;
            }
        });

        getWhiteboard().register("traffic_countdown", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object object) {
                List infos = TypeUtil.castOrNull(object, List.class);
                // The merge destroys markers of bubbles that are gone and returns the replacement
                // list; a null or empty list clears all bubbles.
                bubbleInfos = mergeBubbleInfos(infos);
                return null;
            }
        });

        getWhiteboard().register("get_traffic_light_bubble", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                // Other agents see the live list only outside overview; in overview they get null.
                return isBubbleAllowed() ? bubbleInfos : null;
            }
        });

        // Entering or leaving overview only toggles marker visibility; descriptors and positions
        // are kept.
        getStateMachineAdapter().addOverviewListener(new StateMachineAdapter.OnOverViewChangeListener() {
            @Override
            public void onOverviewChanged(OverviewSnapshot snapshot) {
                refreshBubbleVisibility();
            }
        });
    }

    /**
     * Null comes back when there is no current path, no info, or no screen point for the light's
     * coordinate; callers treat null as "cannot place".
     */
    private LocationPoint[] buildTrafficLightPoints( @Nullable TrafficLightCountdownInfo info) {
        NaviPath path = Navigator.getInstance().getCurrentPath();
        if (path == null) {
            return null;
        }
        if (info == null) {
            return null;
        }
        return buildLocationPoints(path, info.getCoordIndex());
    }

    /**
     * Two-pointer merge that walks the old bubbles and the new infos side by side, both taken as
     * ordered by ascending coordinate index. E.g. old [10, 20] and new [20, 30]: 10 is behind and
     * removed, 20 matches and is reused, 30 is added as a new bubble.
     */
    private List<NaviTrafficLightsBubbleShowInfo> mergeBubbleInfos(List<TrafficLightCountdownInfo> infos) {
        List<NaviTrafficLightsBubbleShowInfo> newInfos = new ArrayList<>();
        if (infos == null || infos.isEmpty()) {
            clearBubbles();
            return newInfos;
        }
        // Stacking index of the first bubble, lowered by 2 per bubble kept, because each bubble
        // uses index for its main marker and index + 1 for its sub marker. Three lights get
        // 2540000, 2539998 and 2539996, so the nearest light is drawn on top.
        int index = 2540000;
        int oldIndex = 0;
        int newIndex = 0;
        while (oldIndex < ListUtils.listSize(bubbleInfos) && newIndex < ListUtils.listSize(infos)) {
            NaviTrafficLightsBubbleShowInfo oldInfo = ListUtils.getListElement(bubbleInfos, oldIndex);
            TrafficLightCountdownInfo oldCountdownInfo = oldInfo.getCountdownInfo();
            TrafficLightCountdownInfo newInfo = ListUtils.getListElement(infos, newIndex);
            // The old bubble's light comes before the next new one, so it has left the list: its
            // markers are destroyed and only the old pointer moves.
            if (oldCountdownInfo.getCoordIndex() < newInfo.getCoordIndex()) {
                removeBubble(oldInfo);
                oldIndex++;
                continue;
            }
            // Same coordinate, so the old bubble is handed in for reuse and both pointers move.
            if (oldCountdownInfo.getCoordIndex() == newInfo.getCoordIndex()) {
                addBubble(newInfo, oldInfo, index, newInfos);
                index -= 2;
                oldIndex++;
            } else {
                // The new light lies before the old bubble, so a fresh bubble is made and the old
                // one waits for the next comparison.
                addBubble(newInfo, null, index, newInfos);
                index -= 2;
            }
            newIndex++;
        }
        // Old bubbles past the last new light are no longer reported.
        while (oldIndex < ListUtils.listSize(bubbleInfos)) {
            removeBubble(ListUtils.getListElement(bubbleInfos, oldIndex));
            oldIndex++;
        }
        // New lights past the last old bubble all get fresh bubbles, still with falling indexes.
        while (newIndex < ListUtils.listSize(infos)) {
            addBubble(ListUtils.getListElement(infos, newIndex), null, index, newInfos);
            index -= 2;
            newIndex++;
        }
        return newInfos;
    }

    /**
     * 上报红绿灯错误信息
     */
    public static void reportTrafficLightError(String lastTrafficLightId, String curTrafficLightId, int errorType) {
        // A repeat of the light reported last time is skipped, so one faulty light reports once
        // until another light is reported.
        if (lastTrafficLightId != null && lastTrafficLightId.equals(curTrafficLightId)) {
            return;
        }

        // 600 is what classifyErrorType returns when no rule matched, so there is nothing to
        // report.
        if (errorType == 600) {
            return;
        }

        Map<String, String> tags = new HashMap<>();
        tags.put("trafficLightID", String.valueOf(curTrafficLightId));
        // A type outside 601 to 604 still reaches both reports below, only without an errorType
        // tag.
        switch (errorType) {
            case 601:
                tags.put("errorType", "direction");
                break;
            case 602:
                tags.put("errorType", "color");
                break;
            case 603:
                tags.put("errorType", "animate");
                break;
            case 604:
                tags.put("errorType", "iconStyle");
                break;
        }
        // Logs a counter named with the error type and sends a tagged report carrying the light's
        // id.
        Statistic.ofInt("TrafficLightTypeError:", errorType).logEntry("mtnavi_" + TAG);
        NaviRaptor.getInstance().reportWithParams("mt_navi_traffic_light_countdown_info_error", tags, "");
    }


    private void drawDebugBubbleRects() {
        // Debug drawing runs only when the debugger has reached FLAG_BIT_22.
        if (!Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_22)) {
            return;
        }
        List<Rect> rects = new ArrayList<>();
        for (NaviTrafficLightsBubbleShowInfo bubbleInfo : bubbleInfos) {
            if (bubbleInfo == null) {
                continue;
            }
            NaviMarkerDescriptor markerDescriptor = bubbleInfo.getDescriptor();
            if (markerDescriptor == null) {
                continue;
            }
            // Each bubble's screen rectangle comes from the current projection, so the debug layer
            // shows where the markers sit right now.
            rects.add(markerDescriptor.computeScreenRect(getMtMap2().getProjection()));
        }
        DebugLayerAgent.MsgHolder holder = new DebugLayerAgent.MsgHolder();
        holder.rects = rects;
        holder.key = "trafficBubble";
        getWhiteboard().dispatch("debug_view_draw_rect", holder);
    }

    /**
     * 获取DodgeRect数组
     */
    @NonNull
    private List<DodgeRect> buildDodgeRects(int index) {
        // Rebuilt on every call because overlay rectangles and projected positions can change
        // between calls.
        List<DodgeRect> rects = new ArrayList<>();
        List<Rect> overlayRects = getOverlayDodgeRects();
        if (!ListUtils.isListEmpty(overlayRects)) {
            for (int i = 0; i < ListUtils.listSize(overlayRects); i++) {
                Rect rect = ListUtils.getListElement(overlayRects, i);
                if (rect != null) {
                    // Rectangles supplied by the host through the overlay options are tagged type
                    // 9; null entries are skipped.
                    rects.add(new DodgeRect().setBounds(rect).setType(9));
                }
            }
        }
        rects.addAll(dodgeRectHelper.getElectronicEyeDodgeRects(this));
        // The bubble's stacking index is passed so the helper can build the traffic-light
        // rectangles this bubble has to avoid.
        rects.addAll(dodgeRectHelper.getTrafficLightDodgeRects(this,index));
        // Two entries carrying only a type, types 4 and 8, are added on every call with no bounds
        // set here.
        rects.add(new DodgeRect().setType(4));
        rects.add(new DodgeRect().setType(8));
        // Unlike drawDebugBubbleRects, this debug message sets no key, so these rectangles are
        // drawn without the "trafficBubble" key.
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_22)) {
            DebugLayerAgent.MsgHolder holder = new DebugLayerAgent.MsgHolder();
            holder.rects = DodgeRect.extractRects(rects);
            getWhiteboard().dispatch("debug_view_draw_rect", holder);
        }
        return rects;
    }

    private List<Rect> getOverlayDodgeRects() {
        // Null when the host set no overlay options; buildDodgeRects then adds no overlay
        // rectangles.
        NaviViewOverlayOptions options = getViewOptions().getNaviViewOverlayOptions();
        if (options == null) {
            return null;
        }
        return options.getBubbleDodgeRectList();
    }

    private LocationPoint[] buildLocationPoints(@NonNull NaviPath path, int coordIndex) {
        // The light's route point is projected to screen pixels; the dodge helper gets a
        // one-element array carrying both screen and map positions.
        NaviPoint point = ListUtils.getArrayElement(path.points, coordIndex);
        if (point == null) {
            return null;
        }
        LatLng latLng = point.getLatLng();
        Point screenPoint = getMtMap2().getProjection().toScreenLocation(latLng);
        if (screenPoint == null) {
            return null;
        }
        return new LocationPoint[]{new LocationPoint(screenPoint, latLng)};
    }

    public static int classifyErrorType(TrafficLightCountdownInfo info) {
        // Rules are tested in order and the first match wins. A light with style 101, arrow 500
        // and color 200 returns 601, not 602.
        if (info.getLightStyle() == 101 && info.getArrowDirection() == 500) {
            return 601;
        }
        if (info.getLightColor() == 200 && info.getTextStyle() != 304) {
            return 602;
        }
        if (info.getLightStyle() == 101 && info.getArrowDirection() == 502 && info.getAnimateStyle() == 401) {
            return 603;
        }
        if (info.getLightStyle() == 102 && info.getAnimateStyle() == 401) {
            return 603;
        }
        if (info.getTextStyle() != 304 && info.getLightStyle() == 100) {
            return 604;
        }
        return 600;
    }

    /**
     * True when the bubble's layout has to be rebuilt; no old info always means rebuild, and a
     * null new info never does.
     */
    private boolean needsRelayout(TrafficLightCountdownInfo oldInfo, TrafficLightCountdownInfo newInfo) {
        if (oldInfo == null) {
            return true;
        }
        if (newInfo == null) {
            return false;
        }
        if (oldInfo.getLightColor() == newInfo.getLightColor()
                && oldInfo.getLightStyle() == newInfo.getLightStyle()
                && oldInfo.getAnimateStyle() == newInfo.getAnimateStyle()
                && oldInfo.getTextStyle() == newInfo.getTextStyle()
                && TextUtils.equals(oldInfo.getText(), newInfo.getText())
                && oldInfo.getArrowDirection() == newInfo.getArrowDirection()) {
            // With every style field and text equal, only text style 303 can still force a
            // relayout, through its countdown value.
            if (newInfo.getTextStyle() != 303) {
                return false;
            } else {
                if (newInfo.getIconStyle() == 702) {
                    // 该样式下倒计时数值变化即需要重新布局
                    return oldInfo.getDownCount() != newInfo.getDownCount();
                } else {
                    // For other icon styles a relayout is needed only when the count crosses 100:
                    // 99 to 100 gives true, 120 to 110 gives false.
                    return isSameCountdownGroup(oldInfo.getDownCount(), newInfo.getDownCount());
                }
            }
        } else {
            // Any difference in color, style, animation, text style, text or arrow changes the
            // bubble's look, so positions must be rebuilt.
            return true;
        }
    }

    /**
     * 判定是否需要因为文本变化而更新Marker
     */
    private boolean needsMarkerUpdate(TrafficLightCountdownInfo oldInfo, TrafficLightCountdownInfo newInfo) {
        // Same null rules as needsRelayout. Only text style 303 shows the count, so only there
        // does a new count require updated marker names.
        if (oldInfo == null) {
            return true;
        }
        if (newInfo == null) {
            return false;
        }
        if (newInfo.getTextStyle() != 303) {
            return false;
        } else {
            return newInfo.getDownCount() != oldInfo.getDownCount();
        }
    }

    private void updateBubbleMarkers(@NonNull NaviTrafficLightsBubbleShowInfo info) {
        NaviMarkerDescriptor markerDescriptor = info.getDescriptor();
        if (markerDescriptor == null) {
            return;
        }
        TrafficLightCountdownInfo countdownInfo = info.getCountdownInfo();
        // The full dodge runs again with fresh light points and rectangles, and the descriptor
        // takes the chosen candidate position.
        DodgeResult dodgeResult = bubbleDodgeHelper.dodge(buildTrafficLightPoints(countdownInfo),
                buildDodgeRects(info.getState()),
                markerDescriptor);
        // Compared before the index is overwritten, so it tells whether the chosen candidate
        // position changed.
        boolean locChanged = dodgeResult.getState() != markerDescriptor.getPositionIndex();
        markerDescriptor.setPositionIndex(dodgeResult.getState());
        LocationPoint location = dodgeResult.getLocation();
        if (location == null) {
            markerDescriptor.setLatLng(null);
            // With no location the z-index is set to -1, which makes the onLocationUpdate check
            // below always true, so the bubble keeps being retried.
            markerDescriptor.setZIndex(-1);
        } else {
            markerDescriptor.setLatLng(location.latLng);
            markerDescriptor.setZIndex(location.getIndex());
        }
        Marker marker = info.getFirstMarker();
        NaviMarkerDescriptor.Position position = markerDescriptor.getCurrentPosition();
        if (marker == null) {
            // A bubble whose marker was never created only gets its descriptor updated here.
            return;
        }
        if (position == null) {
            return;
        }
        Marker subMarker = info.getSecondMarker();
        NaviMarkerDescriptor.Position subPosition = TypeUtil.castOrNull(position.getExtra("marker_name"),
                NaviMarkerDescriptor.Position.class);
        float[] anchor = position.getAnchor();
        marker.setIcon(position.getIcon());
        // Anchor is a two-element array, horizontal then vertical, taken from the chosen candidate
        // position.
        marker.setAnchor(anchor[0], anchor[1]);
        marker.setPosition(markerDescriptor.getPosition());
        // The sub marker is moved only when both the sub marker and sub position exist.
        if (subMarker != null && subPosition != null) {
            float[] suAnchor = subPosition.getAnchor();
            subMarker.setIcon(subPosition.getIcon());
            subMarker.setAnchor(suAnchor[0], suAnchor[1]);
            subMarker.setPosition(markerDescriptor.getPosition());
        }
        if (countdownInfo == null) {
            return;
        }
        // The animation helper is called again only when the bubble moved to another candidate
        // position, so a collision recheck that keeps the position does not restart it.
        if (locChanged) {
            NaviTrafficLightsBubbleAnimateHelper.updateBubble(countdownInfo, marker,
                    TypeUtil.castOrNull(position.getExtra("view"), View.class), this);
        }
        drawDebugBubbleRects();
    }

    private boolean isSameCountdownGroup(int n1, int n2) {
        // Returns true when exactly one of the two counts is at least 100. E.g. 99 and 100 give
        // true, 150 and 100 give false.
        boolean same1 = n1 >= 100;
        boolean same2 = n2 >= 100;
        return same1 != same2;
    }

    private void refreshBubble(NaviTrafficLightsBubbleShowInfo info) {
        if (info == null) {
            return;
        }
        NaviMarkerDescriptor markerDescriptor = info.getDescriptor();

        if (markerDescriptor == null) {
            return;
        }
        LatLng latLng = markerDescriptor.getPosition();
        // A bubble with no position has nothing to test for collision and is left alone here.
        if (latLng == null) {
            return;
        }
        List<DodgeRect> rects = buildDodgeRects(info.getState());
        // Cheaper path: the full re-dodge runs only when the current placement overlaps one of the
        // rectangles.
        if (!bubbleDodgeHelper.checkCollision(markerDescriptor, rects)) {
            return;
        }
        updateBubbleMarkers(info);
    }

    private void refreshAllBubbles() {
        for (NaviTrafficLightsBubbleShowInfo info : bubbleInfos) {
            refreshBubble(info);
        }
    }

    private boolean isBubbleAllowed() {
        // Bubbles are allowed on the map only outside overview; this is separate from whether a
        // single light should show.
        return !getStateMachineAdapter().isOverview();
    }

    private boolean isBubbleVisible(TrafficLightCountdownInfo info) {
        if (info == null) {
            return false;
        }
        // Lights flagged not to show, and any with icon style 700, never get a bubble.
        if (!info.isShow()) {
            return false;
        }
        if (info.getIconStyle() == 700) {
            return false;
        }
        if (info.getIconStyle() == 701) {
            //通用配置
            if (UIAbbr.getBusinessConfig().mt_navi_current_traffic_light_bubble_visible_config == 2) {
                return false;
            }
            if (UIAbbr.getBusinessConfig().mt_navi_current_traffic_light_bubble_visible_config == 0) {
                NaviViewOverlayOptions options = getViewOptions().getNaviViewOverlayOptions();
                if (options != null && !options.isTrafficLightBubbleEnable()) {
                    return false;
                }
            }
            // A 701 light whose styles match an error rule is reported once per link pair and
            // hidden.
            int errorType = classifyErrorType(info);
            if (errorType != 600) {
                if (info.getIconStyle() == 701) {
                    String curTrafficLightId = info.getLinkPair();
                    reportTrafficLightError(lastTrafficLightId, curTrafficLightId, errorType);
                    lastTrafficLightId = curTrafficLightId;
                }
                return false;
            }
        }
        if (info.getIconStyle() == 702) {
            //通用配置
            if (UIAbbr.getBusinessConfig().mt_navi_other_traffic_light_bubble_visible_config == 2) {
                return false;
            }
            if (UIAbbr.getBusinessConfig().mt_navi_other_traffic_light_bubble_visible_config == 0) {
                NaviViewOverlayOptions options = getViewOptions().getNaviViewOverlayOptions();
                if (options == null || options.isSubTrafficLightBubbleEnable()) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    private void clearBubbles() {
        // The list is emptied in place, so any reference to it held elsewhere sees it empty too.
        if (bubbleInfos != null && !bubbleInfos.isEmpty()) {
            for (NaviTrafficLightsBubbleShowInfo bubble : bubbleInfos) {
                if (bubble == null) {
                    continue;
                }
                MarkerUtils.destroyMarker(bubble.getFirstMarker());
                MarkerUtils.destroyMarker(bubble.getSecondMarker());
            }
            bubbleInfos.clear();
        }
    }

    /**
     * Only the markers are destroyed; the caller decides whether the info stays in any list.
     */
    private void removeBubble(NaviTrafficLightsBubbleShowInfo info) {
        if (info == null) {
            return;
        }
        MarkerUtils.destroyMarker(info.getFirstMarker());
        MarkerUtils.destroyMarker(info.getSecondMarker());
    }

    private void addBubble(TrafficLightCountdownInfo trafficLightInfo, NaviTrafficLightsBubbleShowInfo bubbleInfo, int index, List<NaviTrafficLightsBubbleShowInfo> mergeList) {
       // A merge never forces a rebuild; existing markers are reused when the light's look allows.
       updateBubble(trafficLightInfo,bubbleInfo,index,mergeList,false);
    }

    private void updateBubble(TrafficLightCountdownInfo trafficLightInfo, NaviTrafficLightsBubbleShowInfo bubbleInfo, int index, List<NaviTrafficLightsBubbleShowInfo> mergeList,boolean resetMarker) {
        // A light that should not show is dropped from the merged list, but one that is only
        // blocked by overview still gets markers, built hidden.
        boolean isBubbleVisible = isBubbleVisible(trafficLightInfo);
        boolean visible = isBubbleVisible && isBubbleAllowed();
        if (!isBubbleVisible) {
            removeBubble(bubbleInfo);
            return;
        }
        if (bubbleInfo == null) {
            bubbleInfo = new NaviTrafficLightsBubbleShowInfo();
        }

        Marker marker = bubbleInfo.getFirstMarker();
        Marker subMarker = bubbleInfo.getSecondMarker();
        NaviMarkerDescriptor descriptor = bubbleInfo.getDescriptor();
        TrafficLightCountdownInfo oldInfo = bubbleInfo.getCountdownInfo();
        // The index is stored as state so later collision checks rebuild the same rectangles for
        // this bubble.
        bubbleInfo.setState(index);
        boolean update = resetMarker;
        boolean locChanged;

        // Forced reset, no marker yet, or a different light per the dodge helper all mean a new
        // descriptor built from scratch.
        if (resetMarker || marker == null || bubbleDodgeHelper.isTrafficLightChanged(oldInfo, trafficLightInfo) ) {
            descriptor = NaviTrafficLightsBubbleHelper.buildMarkerDescriptor(trafficLightInfo);
            bubbleInfo.setDescriptor(descriptor);
            update = true;
        } else {
            //判断新老气泡是否同样样式,只需要更新number
            if (needsRelayout(oldInfo, trafficLightInfo)) {
                // Same light with a new look: candidate positions are rebuilt but the chosen index
                // is kept for the placement check below.
                descriptor.setPositions(NaviTrafficLightsBubbleHelper.buildPositions(trafficLightInfo));
                update = true;
            } else {
                // Same look: only the count text on the sub marker may need refreshing.
                if (subMarker != null) {
                    if (needsMarkerUpdate(oldInfo, trafficLightInfo)) {
                        NaviTrafficLightsBubbleHelper.updateMarkerNames(descriptor, trafficLightInfo, subMarker);
                    }
                }
            }
        }

        // A new descriptor has no position, so it always goes through the dodge; a placed one is
        // re-dodged only on collision.
        if (descriptor.getPosition() == null || bubbleDodgeHelper.checkCollision(descriptor, buildDodgeRects(index))) {
            LocationPoint[] points = buildTrafficLightPoints(trafficLightInfo);
            if (points == null) {
                // No route point or screen point for this light, so the bubble is dropped for this
                // merge.
                removeBubble(bubbleInfo);
                return;
            }
            DodgeResult result = bubbleDodgeHelper.dodge(points, buildDodgeRects(index), descriptor);
            locChanged = result.getState() != descriptor.getPositionIndex();
            descriptor.setPositionIndex(result.getState());
            LocationPoint location = result.getLocation();
            if (location == null) {
                descriptor.setLatLng(null);
                descriptor.setZIndex(-1);
            } else {
                descriptor.setLatLng(location.latLng);
                descriptor.setZIndex(location.getIndex());
            }
        } else {
            locChanged = false;
        }
        // The dodge found no spot; the bubble is dropped rather than shown at a stale place.
        if (descriptor.getPosition() == null) {
            removeBubble(bubbleInfo);
            return;
        }
        NaviMarkerDescriptor.Position position = descriptor.getCurrentPosition();
        if (position == null) {
            // A descriptor with a position but no current candidate is reported with its candidate
            // count (-1 when the list is null) and chosen index, and the markers are left
            // untouched.
            BabelUtil.reportLog(302 , "trafficLightMarkerPosition" ,"trafficLightMarkerPosition is null "
                    + ", markerDescriptor.positions value =" + (descriptor.getBubblePositions() == null? "-1": descriptor.getBubblePositions().size())
                    + " , markerDescriptor.currentPositionIndex value=" + descriptor.getPositionIndex());
        }
        if (position != null) {
            float[] anchor = position.getAnchor();
            if (marker != null) {
                marker.setIcon(position.getIcon());
                marker.setAnchor(anchor[0], anchor[1]);
                marker.setPosition(descriptor.getPosition());
                marker.setVisible(visible);
                // The main marker takes the even index and the sub marker index + 1, so each sub
                // marker is drawn just above its own bubble.
                marker.setZIndex(index);
            } else {
                // Without a map no marker can be made, and the info is left out of the merged
                // list.
                if (getMtMap2() == null) {
                    return;
                }
                MarkerOptions optionsX = NaviTrafficLightsBubbleHelper.buildPositionMarkerOptions(position,
                        descriptor.getPosition(), index, anchor, visible);
                if (optionsX == null) {
                    return;
                }
                marker = getMtMap2().addMarker(optionsX);
                bubbleInfo.setFirstMarker(marker);
            }
            NaviMarkerDescriptor.Position subPosition = TypeUtil.castOrNull(position.getExtra("marker_name"), NaviMarkerDescriptor.Position.class);
            if (subPosition != null) {
                float[] suAnchor = subPosition.getAnchor();
                if (subMarker != null) {
                    subMarker.setIcon(subPosition.getIcon());
                    subMarker.setAnchor(suAnchor[0], suAnchor[1]);
                    subMarker.setPosition(descriptor.getPosition());
                    subMarker.setVisible(visible);
                    // Same stacking rule as the new-marker path below.
                    subMarker.setZIndex(index + 1);
                } else {
                    if (getMtMap2() == null) {
                        return;
                    }
                    MarkerOptions optionsY = NaviTrafficLightsBubbleHelper.buildMarkerOptions(subPosition.getIcon(),
                            descriptor.getPosition(), index + 1, suAnchor, visible);
                    if (optionsY == null) {
                        return;
                    }
                    subMarker = getMtMap2().addMarker(optionsY);
                    bubbleInfo.setSecondMarker(subMarker);
                }
            }

            // Either a rebuilt layout or a moved position restarts the bubble's view update and
            // animation.
            if (update || locChanged) {
                NaviTrafficLightsBubbleAnimateHelper.updateBubble(trafficLightInfo, bubbleInfo.getFirstMarker(),
                        TypeUtil.castOrNull(position.getExtra("view"), View.class), this);
            }
        }
        // Stored only after the markers are set, so the next comparison uses the info this bubble
        // now shows.
        bubbleInfo.setCountdownInfo(trafficLightInfo);
        mergeList.add(bubbleInfo);
        // Told to listeners after each bubble is placed, not once per merge.
        getWhiteboard().dispatch("traffic_bubble_position_change", null);
        drawDebugBubbleRects();

    }

    private void refreshBubbleVisibility() {
        // Overview state applies to every bubble; each light's own rules are checked again inside.
        setBubblesVisible(isBubbleAllowed());
    }

    private void setBubblesVisible(boolean visible) {
        for (NaviTrafficLightsBubbleShowInfo bubble : bubbleInfos) {
            if (bubble == null) {
                return;
            }
            TrafficLightCountdownInfo info = bubble.getCountdownInfo();
            Marker marker = bubble.getFirstMarker();

            if (marker != null) {
                // The marker shows only when bubbles are allowed and the light itself passes the
                // visibility rules, then the animation helper is told of the change.
                marker.setVisible(visible && isBubbleVisible(info));
                NaviTrafficLightsBubbleAnimateHelper.postAnimateStateChange(this, info, marker);
            }
            Marker subMarker = bubble.getSecondMarker();
            if (subMarker != null) {
                subMarker.setVisible(visible && isBubbleVisible(info));
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean playAnim) {
        super.onVisibilityChanged(visible, playAnim);
        if (getMtMap2() == null) {
            return;
        }

        // Outside overview every bubble is rebuilt with a forced reset, so descriptors and icons
        // are made fresh against the current view.
        if (isBubbleAllowed()) {
            List<NaviTrafficLightsBubbleShowInfo> newBubbleInfos = new ArrayList<>();
            for (NaviTrafficLightsBubbleShowInfo info : bubbleInfos) {
                // Bubbles whose main marker was never created are left out of the rebuilt list.
                if (info == null || info.getFirstMarker() == null) {
                    continue;
                }
                updateBubble(info.getCountdownInfo(),info,info.getState(),newBubbleInfos,true);
            }
            // Bubbles that fail to rebuild are missing from the new list, though their markers
            // were already destroyed by updateBubble.
            this.bubbleInfos = newBubbleInfos;
        } else {
            // In overview the markers are only hidden, so leaving overview can show them again.
            setBubblesVisible(false);
        }
    }


    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldOptions, NaviViewOptions newOptions) {
        super.onViewOptionsChanged(oldOptions, newOptions);
        // Without overlay options on both sides there is nothing to compare.
        if (oldOptions.getNaviViewOverlayOptions() == null || newOptions.getNaviViewOverlayOptions() == null) {
            return;
        }
        // Only a change to either bubble enable flag affects visibility; other option changes are
        // ignored.
        if (oldOptions.getNaviViewOverlayOptions().isTrafficLightBubbleEnable() == newOptions.getNaviViewOverlayOptions().isTrafficLightBubbleEnable()
                && oldOptions.getNaviViewOverlayOptions().isSubTrafficLightBubbleEnable() == newOptions.getNaviViewOverlayOptions().isSubTrafficLightBubbleEnable()) {
            return;
        }
        refreshBubbleVisibility();
    }

    @Override
    public void onLocationUpdate(NaviLocation location) {
        super.onLocationUpdate(location);
        if (location == null) {
            return;
        }
        LocMatchInfo matchInfo = location.matchInfo;
        if (matchInfo == null) {
            return;
        }

        for (NaviTrafficLightsBubbleShowInfo info : bubbleInfos) {
            if (info == null) {
                continue;
            }
            NaviMarkerDescriptor markerDescriptor = info.getDescriptor();
            if (markerDescriptor == null) {
                continue;
            }
            // Bubbles are rechecked only while navigation is operating.
            if (!getStateMachineAdapter().isOperating()) {
                continue;
            }

            // The z-index holds the index of the location the dodge chose, or -1; once the matched
            // coordinate plus one passes it, the bubble is rechecked for collision.
            if (matchInfo.coordIndex + 1 > markerDescriptor.getZIndex()) {
                refreshBubble(info);
            }
        }
    }

    @Override
    public void onNaviStart() {
    }

    @Override
    public void onReroute() {
        super.onReroute();
    }

    @Override
    public void setMuted(boolean muted) {
        super.setMuted(muted);
        // Muting resets the dodge helper; later dodges start from its reset state.
        bubbleDodgeHelper.reset();
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        // Navigation end destroys every marker and empties the list.
        clearBubbles();
    }

}
