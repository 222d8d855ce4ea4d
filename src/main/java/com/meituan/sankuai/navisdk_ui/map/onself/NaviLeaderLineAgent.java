/*
 * Draws and maintains one straight polyline on the map from the current navigation location to the
 * route's end point. The end point arrives through the "update_route_end" whiteboard message. The
 * start point comes from location updates, from the shared common data on "refresh_onself_status",
 * or from the default car location message. Every path funnels into updateLeaderLine, which does
 * nothing until both points are known and no map animation is flagged. The line is created once
 * and afterwards only has its points, colour and visibility changed; clear removes it and forgets
 * the end point when navigation ends or the agent is destroyed.
 */
package com.meituan.sankuai.navisdk_ui.map.onself;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.SafeUtil;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NaviLeaderLineAgent extends BaseNaviAgent {

    /**
     * Null until both endpoints are first known; after that the same line is reused, so later
     * updates only move its two points.
     */
    private Polyline leaderLine;
    /**
     * Set from the "unity_map_is_animating" message; while true every leader line update is
     * skipped, so the line stays where it was during the animation.
     */
    private boolean animating = false;
    
    private static final int DEFAULT_LEADER_LINE_COLOR = Color.RED;
    /**
     * Second point of the line; while null no line is drawn or moved.
     */
    private LatLng routeEndLatLng;

    public NaviLeaderLineAgent(AgentManager agentManager) {
        super(agentManager);
    }

    /**
     * Removes the line from the map and also drops the end point, so nothing is redrawn until a
     * new "update_route_end" message supplies one.
     */
    private void clear() {
        if (leaderLine != null) {
            leaderLine.remove();
            leaderLine = null;
        }
        routeEndLatLng = null;
    }

    /**
     * Reads the current location from the navigator's common data, for message handlers that carry
     * no location; missing common data is reported to monitoring and the line is left as is.
     */
    private void updateOrientationLine() {
        ICommonData commonData = Navigator.getInstance().getCommonData();
        if (commonData == null) {
            Statistic.newEntity().monitor(NaviLeaderLineAgent.class, "updateOrientationLine", "commonData is null");
            return;
        }

        NaviLocation location = commonData.getNaviLocation();
        updateLeaderLine(location);
    }

    private void updateLeaderLine(NaviLocation location) {
        if (animating) {
            return;
        }

        if (location == null) {
            return;
        }

        LatLng locationLatLng = location.getLatLng();
        if (locationLatLng == null) {
            return;
        }

        if (routeEndLatLng == null) {
            return;
        }

        // If the line already runs from exactly this location to this end point, return early so
        // the map does not receive identical points.
        if (leaderLine != null) {
            List<LatLng> points = leaderLine.getPoints();
            if (ListUtils.listSize(points) == 2) {
                boolean needUpdate = SafeUtil.safeEquals(locationLatLng, ListUtils.getListElement(points, 0))
                        && SafeUtil.safeEquals(routeEndLatLng, ListUtils.getListElement(points,1));
                if (needUpdate) {
                    return;
                }
            }
        }

        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(locationLatLng);
        latLngs.add(routeEndLatLng);

        // An existing line only gets new points; its colour and visibility change only through
        // onViewOptionsChanged.
        if (leaderLine != null) {
            leaderLine.setPoints(latLngs);
        } else {
            // A null colour from the view options falls back to red; a transparent colour creates
            // the line hidden, per isLeaderLineVisible.
            Integer leaderLineColor = getViewOptions().getLeaderLineColor();
            if (leaderLineColor == null) {
                leaderLineColor = DEFAULT_LEADER_LINE_COLOR;
            }
            PolylineOptions polylineOptions = new PolylineOptions();
            PolylineOptions.SingleColorPattern pattern = new PolylineOptions.SingleColorPattern();
            pattern.color(leaderLineColor);
            polylineOptions.addAll(latLngs)
                    .width(PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_leader_line_width_dp))
                    .zIndex(UiConstants.MarkerIndex.zIndexRoute6).pattern(pattern)
                    .level(2).visible(isLeaderLineVisible(getViewOptions(),leaderLineColor));
            leaderLine = getMtMap2().addPolyline(polylineOptions);
        }
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions newOpt, NaviViewOptions oldOpt) {
        super.onViewOptionsChanged(newOpt, oldOpt);

        // Only a change in colour or in the show flag matters here; any other option change leaves
        // the line untouched.
        if (Objects.equals(newOpt.getLeaderLineColor(),oldOpt.getLeaderLineColor()) && newOpt.isShowLeaderLine() == oldOpt.isShowLeaderLine()) {
            return;
        }

        // With no line yet there is nothing to restyle; a line created later reads the current
        // options itself.
        if (leaderLine == null) {
            return;
        }

        Integer leaderLineColor = newOpt.getLeaderLineColor();
        if (leaderLineColor == null) {
            leaderLineColor = DEFAULT_LEADER_LINE_COLOR;
        }

        // The colour lives in the line's pattern, so it is only updated when the existing pattern
        // is a single-colour one; any other pattern leaves colour and visibility unchanged.
        PolylineOptions.SingleColorPattern pattern = TypeUtil.castOrNull(leaderLine.getPattern(), PolylineOptions.SingleColorPattern.class);
        if (pattern == null) {
            return;
        }

        pattern.color(leaderLineColor);
        leaderLine.setPattern(pattern);
        leaderLine.setVisible(isLeaderLineVisible(newOpt,leaderLineColor));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWhiteboard().register("refresh_onself_status", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                updateOrientationLine();
                return null;
            }
        });
        getWhiteboard().register("update_route_end", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                // A message that is not a LatLng keeps the previous end point but still triggers a
                // redraw with the current location.
                if (message instanceof LatLng) {
                    LatLng value = (LatLng) message;
                    routeEndLatLng = value;
                }

                updateOrientationLine();

                return null;
            }
        });

        getWhiteboard().register("unity_map_default_car_loc", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                // A message that is not a NaviLocation becomes null, which updateLeaderLine
                // ignores.
                NaviLocation defaultCarLocation = TypeUtil.castOrNull(message, NaviLocation.class);
                
                updateLeaderLine(defaultCarLocation);
                
                return null;
            }
        });
        getWhiteboard().register("unity_map_is_animating", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                if (message instanceof Boolean) {
                    animating = (Boolean) message;
                }
                return null;
            }
        });
    }

    @Override
    public void onLocationUpdate(NaviLocation location) {
        updateLeaderLine(location);
    }

    @Override
    public void onNaviStart() {
        
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
    }

    @Override
    public void onReroute() {
        super.onReroute();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        clear();
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        clear();
    }

    /**
     * Hidden when the options turn the line off or the colour is fully transparent; for example
     * red with the flag on is visible, transparent with the flag on is not.
     */
    private boolean isLeaderLineVisible(@NonNull NaviViewOptions options,int color){
        return options.isShowLeaderLine() && color != Color.TRANSPARENT;
    }
}
