/*
 * Draws one map marker at the navigation location. Its bitmap holds a coloured arc and an optional
 * direction dot. The arc sweeps from a reference bearing to the fix's own heading: the reference
 * is the route bearing when the fix is matched to the route, and otherwise the bearing from the
 * fix toward its match point. The marker itself is rotated to that reference bearing relative to
 * the map. Location updates, visibility changes and overlay option changes all go through
 * refreshMarker, updateMarker and applyMarker, which either creates the marker or updates it in
 * place. The MarkerTag on the marker, lastSweepBearing and lastMarkerBearing remember what was
 * last drawn so unchanged frames can be skipped, and forced refreshes pass ignoreDeDuplicate to
 * bypass that.
 */
package com.meituan.sankuai.navisdk_ui.map.onself;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.NumberUtils;
import com.meituan.sankuai.navisdk.utils.SafeUtil;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BearingUtil;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.Locale;
import java.util.Objects;

public class NaviLocationRotateArcAgent extends BaseNaviAgent {
    /**
     * In degrees: when map-element de-duplication is enabled, a change in sweep or marker rotation
     * no larger than this is treated as no change.
     */
    private static final double ANGLE_TOLERANCE = 0.10000000149011612;
    /**
     * Shared result whose descriptor is null, meaning keep the current icon and tag; callers test
     * only the first element for null.
     */
    private final Pair<BitmapDescriptor, MarkerTag> EMPTY_RESULT = new Pair<>(null, null);
    private Marker marker;
    /**
     * Set from the whiteboard message; while true, updateMarker returns at once, so the marker
     * does not change while the map reports that it is animating.
     */
    private boolean mapAnimating = false;
    /**
     * Set by onNaviStart; once true, onLocationUpdate stops refreshing, while visibility and
     * option changes still refresh the marker.
     */
    private boolean agentStopped = false;

    /**
     * Sweep of the arc last actually drawn; null until an arc has been drawn, and left unchanged
     * when an icon is built without an arc.
     */
    private Float lastSweepBearing;
    /**
     * Rotation last applied to the marker, compared with each new rotation so tiny turns can be
     * skipped.
     */
    private double lastMarkerBearing;
    /**
     * Reused for every arc; the stroke style makes drawArc outline a ring segment instead of
     * filling a wedge, and colour and width are set on each draw.
     */
    private final Paint arcPaint = new Paint();

    public NaviLocationRotateArcAgent(AgentManager agentManager) {
        super(agentManager);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        // Tracks the map animation flag; messages that are not Boolean are ignored, and the
        // handler always returns null.
        getWhiteboard().register("unity_map_is_animating", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                if (msg instanceof Boolean) {
                    mapAnimating = (boolean) msg;
                }
                return null;
            }
        });
    }

    /**
     * A width set in the overlay options is used as given; otherwise the configured dp value is
     * converted to pixels.
     */
    private float getArcStrokeWidth(@NonNull NaviViewOptions viewOptions) {
        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        if (overlayOptions != null && overlayOptions.getLocationRotateArcWidth() != null) {
            return overlayOptions.getLocationRotateArcWidth();
        }
        return PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_location_rotate_arc_stroke_dp);
    }

    /**
     * Builds the marker bitmap and the tag that describes it, or returns EMPTY_RESULT when nothing
     * visible would change. Unless ignoreDeDuplicate is set, it returns early when neither the old
     * nor the new icon has an arc and dot visibility is unchanged. The tag passed in is updated
     * and returned rather than replaced.
     */
    @NonNull
    private Pair<BitmapDescriptor, MarkerTag> createArcMarkerIcon(@NonNull NaviLocation naviLocation, @NonNull NaviViewOptions viewOptions, MarkerTag lastMarkerTag, boolean ignoreDeDuplicate) {
        Float sweepBearing = computeSweepBearing(naviLocation);
        boolean shouldDrawArc = shouldDrawArc(viewOptions, sweepBearing);
        boolean shouldShowDot = shouldShowDirectionDot(viewOptions, naviLocation);

        // 复用 MarkerTag
        if (!ignoreDeDuplicate && canReuseMarkerTag(lastMarkerTag, shouldDrawArc, shouldShowDot)) {
            return EMPTY_RESULT;
        }

        // 去重，减少计算和显示
        if (!ignoreDeDuplicate && lastSweepBearing != null && sweepBearing != null && Math.abs(lastSweepBearing - sweepBearing) <= ANGLE_TOLERANCE && lastMarkerTag != null) {
            //如果 shouldShowDot 的变化了，就不去重
            if (shouldShowDot == lastMarkerTag.showDot && UIAbbr.getBusinessConfig().mt_navi_map_element_de_dup) {
                // Reached only when the sweep moved at most ANGLE_TOLERANCE since the last drawn
                // arc and the dedup switch is on. Skipped when ignoreDeDuplicate is set.
                return EMPTY_RESULT;
            }
        }

        Bitmap dotBitmap = getDirectionDotBitmap(viewOptions);
        float arcStrokeWidth = getArcStrokeWidth(viewOptions);
        float arcRadius = getArcRadius(viewOptions);

        // The icon must fit the arc's stroke or the dot, which straddles the circle, whichever is
        // larger. Example: stroke 6, radius 20 and dot 10 give max(6 + 40, 40 + 10) = 50 pixels
        // square.
        float dotDiameter = Math.max(dotBitmap.getHeight(), dotBitmap.getWidth());
        int iconSize = (int) Math.max(arcStrokeWidth + arcRadius * 2, arcRadius * 2 + dotDiameter);

        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Insetting by half the larger of stroke and dot keeps the circle's centreline at
        // arcRadius. In the example halfStroke is 5 and arcRect spans 5..45, a 40 px diameter, so
        // both the stroke and the dot stay inside the bitmap.
        float halfStroke = Math.max(arcStrokeWidth, dotDiameter) / 2;
        RectF arcRect = new RectF(halfStroke, halfStroke, canvas.getWidth() - halfStroke, canvas.getHeight() - halfStroke);

        // Canvas angle 0 points right; rotating by -90 about the centre makes it point up. Both
        // the arc start and the dot therefore sit at the top of the icon, and the marker rotation
        // turns that top toward the reference bearing.
        canvas.rotate(-90, arcRect.centerX(), arcRect.centerY());
        if (shouldDrawArc && sweepBearing != null) {
            drawArc(canvas, arcRect, arcStrokeWidth, sweepBearing);
            // Recorded only after an actual draw, so the next de-duplication check compares
            // against the arc that is on screen.
            this.lastSweepBearing = sweepBearing;
        }

        if (shouldShowDot) {
            drawDirectionDot(dotBitmap, canvas, arcRect);
        }

        // Reusing the marker's existing tag keeps one tag object per marker across updates.
        MarkerTag markerTag = lastMarkerTag;
        if (markerTag == null) {
            markerTag = new MarkerTag();
        }
        markerTag.setShowDot(shouldShowDot);
        markerTag.setShowArc(shouldDrawArc);

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        return new Pair<>(descriptor, markerTag);
    }

    /**
     * Bearing from the fix toward its match point, or null when either point is missing or
     * invalid.
     */
    private Float calculateMatchBearing(@NonNull NaviLocation naviLocation) {
        if (naviLocation.matchInfo != null && naviLocation.matchInfo.point != null
                && naviLocation.matchInfo.point.isValid() && naviLocation.getLatLng().isValid()) {
            return BearingUtil.calculateBearing(naviLocation.getLatLng(), naviLocation.matchInfo.point);
        }
        return null;
    }

    //匹配到路线时取路线航向，否则取定位点指向匹配点的方位角
    private Float getLocationBearing(@NonNull NaviLocation naviLocation) {
        return naviLocation.isMatchRoute ? getRouteBearing(naviLocation) : calculateMatchBearing(naviLocation);
    }

    //定位航向与参考航向的夹角
    private Float computeSweepBearing(@NonNull NaviLocation naviLocation) {
        Float naviLocationBearing = getLocationBearing(naviLocation);
        if (naviLocationBearing == null) {
            return null;
        }
        float realAngle = naviLocation.bearing - naviLocationBearing;
        float sweepBearing = BearingUtil.normalizeToSignedAngle(realAngle);

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugLog("headBearing:" + realAngle + "naviLocation." +
                    "bearing:" + naviLocation.bearing + ",sweepBearing:" + sweepBearing);
        }

        return sweepBearing;
    }

    /**
     * Picks the colour by the size of the deviation, using the configured near and far thresholds:
     * up to near it uses the near colour, up to far the middle colour, and beyond that the far
     * colour. Above 180 degrees it returns null, and drawArc then draws nothing. Ids pass through
     * MNStyleManager.getNightColorId, so the colour can follow the current style.
     */
    private Integer getArcColor(float sweepBearing) {
        float absBearing = Math.abs(sweepBearing);
        if (absBearing > 180) {
            return null;
        }

        Resources resources = UIAbbr.getAppContext().getResources();
        if (Math.abs(sweepBearing) <= UIAbbr.getBusinessConfig().mt_navi_location_rotate_arc_bearing_near) {
            return resources.getColor(MNStyleManager.getNightColorId(ResourceProxy.ColorId.mtnv_color_location_arc_near));
        } else if (Math.abs(sweepBearing) <= UIAbbr.getBusinessConfig().mt_navi_location_rotate_arc_bearing_far) {
            return resources.getColor(MNStyleManager.getNightColorId(ResourceProxy.ColorId.mtnv_color_location_arc_middle));
        } else {
            return resources.getColor(MNStyleManager.getNightColorId(ResourceProxy.ColorId.mtnv_color_location_arc_far));
        }
    }

    /**
     * Public and static so the matched route bearing can be read without an instance; returns null
     * when there is no match info.
     */
    public static Float getRouteBearing(@NonNull NaviLocation naviLocation) {
        if (naviLocation.matchInfo == null) {
            return null;
        }
        return naviLocation.matchInfo.routeBearing;
    }

    /**
     * A dot bitmap set in the overlay options overrides the bundled image.
     */
    private Bitmap getDirectionDotBitmap(@NonNull NaviViewOptions viewOptions) {
        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        if (overlayOptions != null && overlayOptions.getLocationRouteDirectionDot() != null) {
            return overlayOptions.getLocationRouteDirectionDot();
        }
        return NaviImageLoader.getBitmap("mtnv_icon_location_route_direction_dot");
    }

    /**
     * The arc is allowed only when overlay options exist, the arc flag is set and the state
     * machine is not in overview.
     */
    private boolean shouldShowArc(@NonNull NaviViewOptions viewOptions) {
        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            return false;
        }

        if (!overlayOptions.isShowLocationRotateArc()) {
            return false;
        }

        return !getStateMachineAdapter().isOverview();
    }

    /**
     * The dot needs overlay options, its flag and a state other than overview. In riding or
     * walking mode it is then always shown; otherwise it shows only while the fix is not matched
     * to the route.
     */
    private boolean shouldShowDirectionDot(@NonNull NaviViewOptions viewOptions, @NonNull NaviLocation naviLocation) {
        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            return false;
        }
        if (!overlayOptions.isShowLocationRouteDirectionDot()) {
            return false;
        }
        if (getStateMachineAdapter().isOverview()) {
            return false;
        }
        if (EngineTypeHelper.isRidingWalkingMode(this)) {
            return true;
        }
        return !naviLocation.isMatchRoute;
    }

    /**
     * Beyond shouldShowArc, a sweep that is float-equal to zero or larger than 180 in magnitude is
     * not drawn, so a heading aligned with the reference shows no arc.
     */
    private boolean shouldDrawArc(@NonNull NaviViewOptions viewOptions, Float sweepBearing) {

        if (!shouldShowArc(viewOptions)) {
            return false;
        }

        return sweepBearing != null && !NumberUtils.isFloatEqual(sweepBearing, 0.0f) && !(Math.abs(sweepBearing) > 180);
    }

    /**
     * True when the icon would stay without an arc and dot visibility is unchanged, so rebuilding
     * the bitmap would give the same picture.
     */
    private boolean canReuseMarkerTag(MarkerTag lastMarkerTag, boolean shouldDrawArc, boolean shouldShowDot) {
        if (lastMarkerTag == null) {
            return false;
        }

        if (!shouldDrawArc && !lastMarkerTag.isShowArc() && shouldShowDot == lastMarkerTag.isShowDot()) {
            return true;
        }

        return false;
    }

    /**
     * Guards run in this order: paused during map animation, no location, no map or camera
     * position (marker removed and reported), nothing to show (marker removed). A call off the
     * main thread is only reported and still proceeds.
     */
    private void updateMarker(@NonNull NaviViewOptions viewOptions, NaviLocation newLocation, boolean ignoreDeDuplicate) {
        // 地图动画中不更新
        if (mapAnimating) {
            return;
        }

        if (newLocation == null) {
            return;
        }

        MTMap mtMap = getMtMap2();
        if (mtMap == null || mtMap.getCameraPosition() == null) {
            removeMarker();
            Statistic.newEntity().monitor(NaviLocationMarkerAgent.class, "updateMarker", "getMtMap() is null");
            return;
        }

        if (!shouldShowMarker(viewOptions, newLocation)) {
            removeMarker();
            return;
        }

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Statistic.newEntity().monitor(NaviLocationRotateArcAgent.class, "updateMarker", "not in main thread");
        }

        applyMarker(viewOptions, newLocation, ignoreDeDuplicate, mtMap);
    }

    /**
     * Reads the latest location from the view data, not the value that onLocationUpdate receives.
     */
    private void refreshMarker(@NonNull NaviViewOptions viewOptions, boolean ignoreDeDuplicate) {
        NaviLocation newLocation = getViewData().getLocation();
        updateMarker(viewOptions, newLocation, ignoreDeDuplicate);
    }

    /**
     * Sets the shared paint's colour and width, then draws an unfilled arc from angle 0 through
     * sweepBearing degrees on the pre-rotated canvas. When the debugger flag is reached, the sweep
     * is also sent to the debug layer over the whiteboard.
     */
    private void drawArc(Canvas canvas, RectF arcRect, float arcStrokeWidth, @NonNull Float sweepBearing) {
        Integer color = getArcColor(sweepBearing);
        if (color == null) {
            return;
        }

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugLog("sweepBearing:" + sweepBearing);
        }
        // 调试图层开关
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_21)) {
            getWhiteboard().dispatch("debug_layer_msg", String.format(Locale.getDefault(), "sweepBearing:%1$f", sweepBearing));
        }

        arcPaint.setColor(color);
        arcPaint.setStrokeWidth(arcStrokeWidth);
        canvas.drawArc(arcRect, 0, sweepBearing, false, arcPaint);
    }

    /**
     * Centres the dot bitmap on the right end of arcRect's horizontal midline; the -90 rotation
     * moves that point to the top of the circle, where the arc starts.
     */
    private void drawDirectionDot(Bitmap dotBitmap, @NonNull Canvas canvas, @NonNull RectF arcRect) {
        double centerY = arcRect.centerY();
        double offsetX = arcRect.centerX() + arcRect.width() / 2;

        canvas.drawBitmap(dotBitmap, (float) (offsetX - dotBitmap.getWidth() / 2), (float) (centerY - dotBitmap.getHeight() / 2), null);
    }

    /**
     * A missing marker is created; an existing one is updated in place.
     */
    private void applyMarker(@NonNull NaviViewOptions viewOptions, @NonNull NaviLocation newLocation, boolean ignoreDeDuplicate, @NonNull MTMap mtMap) {
        LatLng latLng = newLocation.getLatLng();

        if (marker == null) {
            createMarker(viewOptions, newLocation, latLng, mtMap);
        } else {
            updateExistingMarker(viewOptions, newLocation, latLng, ignoreDeDuplicate, mtMap);
        }
    }

    /**
     * Builds the icon without de-duplication because there is nothing to compare against. If the
     * position is invalid or no relative bearing is available, no marker is added, and the next
     * update tries again because marker is still null.
     */
    private void createMarker(@NonNull NaviViewOptions viewOptions, @NonNull NaviLocation newLocation, @NonNull LatLng latLng, @NonNull MTMap mtMap) {
        if (!latLng.isValid()) {
            return;
        }

        Pair<BitmapDescriptor, MarkerTag> iconAndTag = createArcMarkerIcon(newLocation, viewOptions, null, true);
        BitmapDescriptor descriptor = iconAndTag.first;
        MarkerTag lastMarkerTag = iconAndTag.second;

        if (descriptor == null) {
            return;
        }

        Float bearing = BearingUtil.calculateRelativeBearingOrNull(getLocationBearing(newLocation),
                mtMap);

        if (bearing == null) {
            return;
        }

        // The centred anchor places the middle of the ring on the location point.
        MarkerOptions markerOptions = new MarkerOptions()
                .zIndex(UiConstants.MarkerIndex.zIndexTopRoute)
                .anchor(0.5f, 0.5f)
                .flat(false)
                .clickable(false)
                .allowOverlap(true);
        markerOptions.icon(descriptor);
        markerOptions.rotateAngle(bearing);
        markerOptions.position(latLng);
        lastMarkerBearing = bearing;

        // The tag is stored on the marker so updateExistingMarker can read back what the current
        // icon shows.
        marker = mtMap.addMarker(markerOptions);
        marker.setTag(lastMarkerTag);
    }


    /**
     * Rotation, icon and position are updated separately. Rotation is skipped within
     * ANGLE_TOLERANCE only when de-duplication is on, and the icon is replaced only when a
     * descriptor comes back. Position is skipped when it is invalid or, with de-duplication on,
     * unchanged. Rotation and icon still update when the position is invalid.
     */
    private void updateExistingMarker(@NonNull NaviViewOptions viewOptions, @NonNull NaviLocation newLocation, @NonNull LatLng latLng, boolean ignoreDeDuplicate, @NonNull MTMap mtMap) {
        Float bearing = BearingUtil.calculateRelativeBearingOrNull(getLocationBearing(newLocation),
                mtMap);
        if (bearing != null) {
            if (!UIAbbr.getBusinessConfig().mt_navi_map_element_de_dup || Math.abs(bearing - lastMarkerBearing) > ANGLE_TOLERANCE) {
                marker.setRotateAngle(bearing);
                lastMarkerBearing = bearing;
            }
        }

        // A missing tag, or one of another type, becomes null here, which makes
        // createArcMarkerIcon start a fresh tag.
        MarkerTag lastTag = TypeUtil.castOrNull(marker.getTag(), MarkerTag.class);
        Pair<BitmapDescriptor, MarkerTag> iconAndTag = createArcMarkerIcon(newLocation, viewOptions, lastTag, ignoreDeDuplicate);
        BitmapDescriptor descriptor = iconAndTag.first;
        MarkerTag markerTag = iconAndTag.second;
        if (descriptor != null) {
            marker.setIcon(descriptor);
            marker.setTag(markerTag);
        }

        if (!latLng.isValid()) {
            return;
        }

        if (!UIAbbr.getBusinessConfig().mt_navi_map_element_de_dup || !SafeUtil.safeEquals(latLng, marker.getPosition())) {
            marker.setPosition(latLng);
        }

    }

    /**
     * The marker is kept while either element is enabled, even if an enabled arc currently has
     * zero sweep.
     */
    private boolean shouldShowMarker(@NonNull NaviViewOptions viewOptions, @NonNull NaviLocation naviLocation) {
        return shouldShowDirectionDot(viewOptions, naviLocation) || shouldShowArc(viewOptions);
    }

    private void removeMarker() {
        // The field takes the result of destroyMarker; whenever it is null, applyMarker creates a
        // new marker on the next update.
        marker = MarkerUtils.destroyMarker(marker);
    }

    /**
     * A radius set in the overlay options wins; otherwise the dp value depends on whether riding
     * or walking mode is active.
     */
    private float getArcRadius(@NonNull NaviViewOptions viewOptions) {
        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        if (overlayOptions != null && overlayOptions.getLocationRotateArcRadius() != null) {
            return overlayOptions.getLocationRotateArcRadius();
        }
        float arcRadiusDp = EngineTypeHelper.isRidingWalkingMode(this)
                ? UIAbbr.getBusinessConfig().mt_navi_ui_location_rotate_arc_radius_dp_rw
                : UIAbbr.getBusinessConfig().mt_navi_ui_location_rotate_arc_radius_dp_drive;
        return PhoneUtils.dp2px(arcRadiusDp);
    }

    @Override
    public void onNaviStart() {
        // From here on, onLocationUpdate returns early.
        this.agentStopped = true;
        removeMarker();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, boolean isExternalCall) {
        super.onVisibilityChanged(isVisible, isExternalCall);
        // Forces a full rebuild, bypassing de-duplication.
        refreshMarker(getViewOptions(), true);
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions viewOptions, NaviViewOptions oldViewOptions) {
        super.onViewOptionsChanged(viewOptions, oldViewOptions);

        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        NaviViewOverlayOptions oldOverlayOptions = oldViewOptions.getNaviViewOverlayOptions();

        if (overlayOptions == null || oldOverlayOptions == null) {
            return;
        }
        // Dot bitmaps are compared by reference, radius and width by value; if none of these nor
        // either flag changed, no redraw happens.
        if (overlayOptions.getLocationRouteDirectionDot() == oldOverlayOptions.getLocationRouteDirectionDot() && Objects.equals(overlayOptions.getLocationRotateArcRadius(), oldOverlayOptions.getLocationRotateArcRadius()) && Objects.equals(overlayOptions.getLocationRotateArcWidth(), oldOverlayOptions.getLocationRotateArcWidth()) && overlayOptions.isShowLocationRotateArc() == oldOverlayOptions.isShowLocationRotateArc() && overlayOptions.isShowLocationRouteDirectionDot() == oldOverlayOptions.isShowLocationRouteDirectionDot()) {
            return;
        }

        // Uses the new options passed in, with de-duplication bypassed so the icon is rebuilt even
        // when the sweep is unchanged.
        refreshMarker(viewOptions, true);
    }

    @Override
    public void onLocationUpdate(NaviLocation naviLocation) {
        if (agentStopped) {
            return;
        }
        // Ordinary updates allow de-duplication.
        refreshMarker(getViewOptions(), false);
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        removeMarker();
    }

    /**
     * Records what the marker's current icon shows, so the next update can decide whether a
     * rebuild is needed.
     */
    private static class MarkerTag {
        private boolean showDot;
        private boolean showArc;

        public boolean isShowArc() {
            return showArc;
        }

        public boolean isShowDot() {
            return showDot;
        }

        public void setShowArc(boolean showArc) {
            this.showArc = showArc;
        }

        public void setShowDot(boolean showDot) {
            this.showDot = showDot;
        }
    }
}
