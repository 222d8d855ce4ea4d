/*
 * Draws a dashed polyline from the raw location to its matched point while the location is not
 * matched to the route. Location updates, visibility changes and overlay option changes all go
 * through refreshLeaderLine. It removes the line when the line is disabled, the fix is on the
 * route, match info is missing, or fewer than two valid points remain; otherwise it passes the
 * points to drawLeaderLine. firstPoint and lastPoint cache the endpoints last sent to the
 * polyline, so repeated identical updates can be skipped.
 */
package com.meituan.sankuai.navisdk_ui.map.onself;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.SafeUtil;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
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

public class NaviLocationRouteLeaderLineAgent extends BaseNaviAgent {
    /**
     * Null before the first draw and after removal; drawLeaderLine creates it when needed.
     */
    private Polyline polyline;
    /**
     * Endpoints last given to the polyline, compared in drawLeaderLine to skip unchanged updates.
     */
    private LatLng firstPoint;
    private LatLng lastPoint;

    public NaviLocationRouteLeaderLineAgent(AgentManager agentManager) {
        super(agentManager);
    }

    /**
     * Creates the polyline on first use. After that, a forced call re-applies width, dash pattern
     * and points so option changes take effect. An ordinary call only replaces the points, and
     * skips even that when both endpoints match the cache and de-duplication is on.
     */
    private void drawLeaderLine(@NonNull List<LatLng> points, boolean ignoreDeDuplicate, @NonNull NaviViewOptions viewOptions) {
        if (polyline == null) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.points(points);
            polylineOptions.width(getLineWidth(viewOptions));
            polylineOptions.pattern(createDashPattern(viewOptions));
            polylineOptions.zIndex(UiConstants.MarkerIndex.zIndexLocation);
            polylineOptions.level(2);
            polyline = getMtMap2().addPolyline(polylineOptions);
            firstPoint = ListUtils.getFirstElement(points);
            lastPoint = ListUtils.getLastElement(points);
        } else {
            if (ignoreDeDuplicate) {
                polyline.setWidth(getLineWidth(viewOptions));
                polyline.setPattern(createDashPattern(viewOptions));
                polyline.setPoints(points);
                firstPoint = ListUtils.getFirstElement(points);
                lastPoint = ListUtils.getLastElement(points);
                return;
            }

            if (SafeUtil.safeEquals(firstPoint, ListUtils.getFirstElement(points)) && SafeUtil.safeEquals(lastPoint, ListUtils.getLastElement(points)) && UIAbbr.getBusinessConfig().mt_navi_map_element_de_dup) {
                return;
            }

            polyline.setPoints(points);
            firstPoint = ListUtils.getFirstElement(points);
            lastPoint = ListUtils.getLastElement(points);
        }
    }

    /**
     * Colour comes from the options or the style manager, and the dash layout from business
     * config.
     */
    private PolylineOptions.DotColorLinePattern createDashPattern(@NonNull NaviViewOptions viewOptions) {
        PolylineOptions.DotColorLinePattern dotColorLinePattern = new PolylineOptions.DotColorLinePattern();
        dotColorLinePattern.color(getLineColor(viewOptions));
        dotColorLinePattern.dashPattern(UIAbbr.getBusinessConfig()
                .mt_navi_ui_location_route_leader_line_dash_pattern);
        return dotColorLinePattern;
    }

    /**
     * A colour set in the overlay options wins over the style manager colour.
     */
    private int getLineColor(@NonNull NaviViewOptions viewOptions) {
        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        if (overlayOptions != null && overlayOptions.getLocationRouteLeaderLineColor() != null) {
            return overlayOptions.getLocationRouteLeaderLineColor();
        }
        return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_route_leader_line);
    }

    /**
     * A width set in the overlay options is used as given; otherwise the configured dp value is
     * converted to pixels.
     */
    private float getLineWidth(@NonNull NaviViewOptions viewOptions) {
        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        if (overlayOptions != null && overlayOptions.getLocationRouteLeaderLineWidth() != null) {
            return overlayOptions.getLocationRouteLeaderLineWidth();
        }
        float lineWidthDp = UIAbbr.getBusinessConfig().mt_navi_ui_location_route_leader_line_width;
        return PhoneUtils.dp2px(lineWidthDp);
    }

    private void removeLeaderLine() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    private void refreshLeaderLine(boolean ignoreDeDuplicate, @NonNull NaviViewOptions viewOptions) {
        NaviLocation newLocation = getViewData().getLocation();

        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            removeLeaderLine();
            return;
        }

        if (!overlayOptions.isShowLocationRouteLeaderLine()) {
            removeLeaderLine();
            return;
        }

        // A missing location keeps any line already drawn, unlike the other early exits, which
        // remove it.
        if (newLocation == null) {
            return;
        }

        // 匹配路线，不需要引路线
        if (newLocation.isMatchRoute) {
            removeLeaderLine();
            return;
        }

        LocMatchInfo matchInfo = newLocation.matchInfo;
        if (matchInfo == null) {
            removeLeaderLine();
            return;
        }

        List<LatLng> points = new ArrayList<>();
        LatLng gpsLatLng = newLocation.getLatLng();
        if (gpsLatLng.isValid()) {
            points.add(gpsLatLng);
        }

        LatLng matchLatLng = matchInfo.point;
        // A match point at exactly 0,0 is treated as absent even if it passes isValid.
        if (matchLatLng != null && matchLatLng.isValid() && (matchLatLng.longitude != 0.0 || matchLatLng.latitude != 0.0)) {
            points.add(matchLatLng);
        }

        // Example: with an invalid GPS fix only the match point is added, the size is 1, and the
        // line is removed.
        if (ListUtils.listSize(points) < 2) {
            removeLeaderLine();
            return;
        }

        drawLeaderLine(points, ignoreDeDuplicate, viewOptions);
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible, boolean isExternalCall) {
        super.onVisibilityChanged(isVisible, isExternalCall);
        refreshLeaderLine(true, getViewOptions());
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions viewOptions, NaviViewOptions oldViewOptions) {
        super.onViewOptionsChanged(viewOptions, oldViewOptions);
        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        NaviViewOverlayOptions oldOverlayOptions = oldViewOptions.getNaviViewOverlayOptions();
        if (overlayOptions == null || oldOverlayOptions == null) {
            return;
        }
        // Only width, colour and the show flag matter here; other option changes cause no redraw.
        if (Objects.equals(overlayOptions.getLocationRouteLeaderLineWidth(), oldOverlayOptions.getLocationRouteLeaderLineWidth()) && Objects.equals(overlayOptions.getLocationRouteLeaderLineColor(), oldOverlayOptions.getLocationRouteLeaderLineColor()) && overlayOptions.isShowLocationRouteLeaderLine() == oldOverlayOptions.isShowLocationRouteLeaderLine()) {
            return;
        }

        // Forced so the new width and pattern are applied to an existing polyline.
        refreshLeaderLine(true, viewOptions);
    }


    @Override
    public void onLocationUpdate(NaviLocation naviLocation) {
        // The location passed in is not used; refreshLeaderLine reads the current one from the
        // view data.
        refreshLeaderLine(false, getViewOptions());
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        removeLeaderLine();
    }
}
