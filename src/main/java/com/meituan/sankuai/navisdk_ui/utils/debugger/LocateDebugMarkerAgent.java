/*
 * Draws debug markers and outlines on the navigation map in response to debugger callbacks. The
 * constructor builds an INavigateDebuggerListener whose callbacks forward to updateTypeMarker,
 * updatePointMarkers, showTbtDebugUi and drawOverviewPolyline, and registers it with the
 * navigator. It also registers a whiteboard handler that redraws an overview outline from
 * LatLngPolygon payloads. Each marker kind is created on its first active update, moved on later
 * ones and removed when inactive. References are kept in fields so onDestroy can remove the
 * markers, the outline and the listener.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener.LocType;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.SafeUtil;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRectHelper;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocateDebugMarkerAgent extends BaseNaviAgent {
    private static final float POLYLINE_WIDTH_DP = 3f;
    @NonNull
    private final Map<INavigateDebuggerListener.LocType, Marker> markersByType;
    /**
     * Markers from onPointsDebug for all tags together; each marker's tag records which call group
     * it belongs to, so a later call with the same tag replaces only those.
     */
    private final List<Marker> pointMarkers;
    /**
     * Single markers kept by updateMtMarker, updateGpsMarker and updateBindPointMarker; null means
     * not shown, and the next active update creates a fresh one.
     */
    private Marker mtMarker;
    private Marker gpsMarker;
    private Marker bindPointMarker;
    private MTMap map;
    private Context context;
    private final INavigateDebuggerListener debuggerListener;
    /**
     * Outline last built by the whiteboard handler, kept so the next closed polygon can remove it
     * and onDestroy can clear it.
     */
    private Polyline overviewPolyline;
    @NonNull
    private final INavigator navigator;
    private final DodgeRectHelper dodgeRectHelper;

    public LocateDebugMarkerAgent(AgentManager agentManager, View view) {
        super(agentManager, view);
        markersByType = new HashMap<>();
        pointMarkers = new ArrayList<>();
        overviewPolyline = null;
        mtMarker = null;
        gpsMarker = null;
        bindPointMarker = null;
        // Each callback that does work forwards to one private method of this agent; provider
        // changes are ignored.
        debuggerListener = new DefaultNavigateDebuggerListener() {
            @Override
            public void onLocationDebug(LocType type, int pointIdx, LatLng latLng, boolean isActive) {
                updateTypeMarker(type, pointIdx, latLng, isActive);
            }

            @Override
            public void onLocationProviderChanged(ILocationManager.LocationProviderType newProvider, MtLocation mtLocation) {
            }

            @Override
            public void onDebugLog(String tag, String msg) {
                showTbtDebugUi(tag, msg);
            }

            @Override
            public void onPointsDebug(NaviPoint[] points, Object tag) {
                updatePointMarkers(points, tag);
            }

            @Override
            public Polyline buildDebugPolyline(List<LatLng> points) {
                return drawOverviewPolyline(points);
            }
        };
        // context and map are read before the listener is registered, because its callbacks build
        // bitmaps and add markers through them.
        context = getContext3();
        map = getMtMap2();
        navigator = Navigator.getInstance();
        navigator.addDebuggerListener(debuggerListener);
        dodgeRectHelper = new DodgeRectHelper(getView(), getMapView2());
        // Payloads on this key redraw the debug outline; the handler returns null in every case.
        getAgentManager().getWhiteboard().register("msg_key_change_overview_polyline", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object payload) {
                // Nothing happens unless debugger flag FLAG_BIT_10 is on and the payload is a
                // LatLngPolygon.
                if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_10)) {
                    if (payload instanceof LatLngPolygon) {
                        LatLngPolygon latLngPolygon = (LatLngPolygon) payload;
                        if (latLngPolygon.isClosed()) {
                            // Remove the previous outline before its reference is overwritten below,
                            // so only the newest one is shown.
                            if (overviewPolyline != null) {
                                overviewPolyline.remove();
                            } else {
                                if (latLngPolygon.clipRect != null) {
                                    DebugLayerAgent.MsgHolder msgHolder = new DebugLayerAgent.MsgHolder();
                                    ArrayList<Rect> rects = new ArrayList<>();
                                    rects.add(toDodgeRect(latLngPolygon.clipRect));
                                    msgHolder.rects = rects;
                                    getWhiteboard().dispatch("debug_view_draw_rect", msgHolder);
                                }
                            }
                            // The debugger builds the new outline from the polygon's points, and
                            // it is then made visible.
                            overviewPolyline = Navigator.getInstance().getDebugger().buildPolyline(latLngPolygon.getPoints());
                            overviewPolyline.setVisible(true);
                        } else {
                            // An open polygon only hides the current outline; the reference stays,
                            // so a later closed polygon still removes it.
                            if (overviewPolyline != null) {
                                overviewPolyline.setVisible(false);
                            }
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Inactive updates remove and forget the type's marker; active ones create it on the first
     * call and move it on later calls, so markersByType mirrors what is on the map.
     */
    private void updateTypeMarker(LocType type, int index, LatLng latLng, boolean isActive) {
        if (!isActive) {
            Marker marker = markersByType.remove(type);
            if (marker != null) {
                marker.remove();
            }
            return;
        }
        Marker marker = markersByType.get(type);
        // A new marker gets a colored circle sized and layered by its type, centered on the point
        // by the 0.5 anchor.
        if (marker == null) {
            MarkerOptions options = new MarkerOptions();

            options.icon(createCircleBitmapDescriptor(
                context.getResources().getColor(getMarkerColorRes(type)),
                getMarkerRadius(type)
            ));
            options.position(latLng);
            options.anchor(0.5f, 0.5f);
            options.zIndex(getMarkerZIndex(type));
            marker = map.addMarker(options);
            markersByType.put(type, marker);
        } else {
            // Only an existing marker gets the index and coordinate title, so the first call for a
            // type places a marker without one.
            marker.setPosition(latLng);
            // 设置地图定位Marker的标题、描述
            marker.setTitle("index : " + index + "\npoint : " + latLng.latitude + "," + latLng.longitude);
        }
    }

    /**
     * A higher z-index draws above a lower one. The auto concave and convex types sit far above
     * the rest, and NAVI_POINTS sits just above the 10000 default used by other types and by the
     * single markers.
     */
    private int getMarkerZIndex(LocType type) {
        switch (type) {
            case NAVI_POINTS:
                return 10001;
            case NAVI_INFO_LOC:
                return 9999;
            case NAVI_INFO_COOR:
                return 9998;
            case NAVI_NEXT_COOR:
                return 9997;
            case NAVI_AUTO_CONCAVE:
                return 3550101;
            case NAVI_AUTO_CONVEX:
                return 3550100;
            default:
                return 10000;
        }
    }

    /**
     * Radius in pixels of the circle bitmap; for example, NAVI_INFO_COOR gives 30, which makes a
     * 60×60 bitmap.
     */
    private int getMarkerRadius(LocType type) {
        switch (type) {
            case USING_LOC:
            case NAVI_POINTS:
                return 10;
            case NAVI_INFO_COOR:
            case NAVI_NEXT_COOR:
                return 30;
            default:
                return 20;
        }
    }

    /**
     * Old markers whose tag equals this tag are removed, then one marker per non-null point is
     * added with that tag, so markers of other tags are left in place.
     */
    private void updatePointMarkers(NaviPoint[] points, Object tag) {
        if (pointMarkers == null) {
            return;
        }
        // 清理旧的
        for (int i = pointMarkers.size() - 1; i >= 0; --i) {
            Marker marker = pointMarkers.get(i);
            if (marker.getTag().equals(tag)) {
                marker.remove();
                pointMarkers.remove(i);
            }
        }
        // A null array only clears this tag's markers.
        if (points == null) {
            return;
        }
        for (int i = 0; i < ListUtils.arrayLength(points); ++i) {
            NaviPoint point = ListUtils.getArrayElement(points, i);
            if (point == null) {
                continue;
            }
            MarkerOptions options = new MarkerOptions();
            // Every point uses the NAVI_POINTS color and radius 10, but a fixed z-index of 10000
            // instead of that type's 10001, and it is clickable.
            LocType type = LocType.NAVI_POINTS;
            options.icon(createCircleBitmapDescriptor(
                context.getResources().getColor(getMarkerColorRes(type)),
                getMarkerRadius(type)
            ));
            options.position(point.getLatLng());
            options.anchor(0.5f, 0.5f);
            options.clickable(true);
            options.zIndex(10000);
            options.tag(tag);
            options.displayLevel(2);
            Marker marker = map.addMarker(options);
            pointMarkers.add(marker);
        }
    }

    /**
     * Draws a filled circle touching all four edges of a square bitmap whose side is 2 × radius.
     * For example, radius 20 gives a 40×40 bitmap with the circle centered at (20, 20), and the
     * corners stay transparent.
     */
    private BitmapDescriptor createCircleBitmapDescriptor(@ColorInt int color, int radius) {
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(radius, radius, radius, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onNaviStart() {

    }

    /**
     * Color resource per type, resolved through getResources().getColor when a marker is created;
     * unlisted types fall back to the same yellow as USING_LOC.
     */
    @ColorRes
    private int getMarkerColorRes(LocType type) {
        switch (type) {
            case USING_LOC:
                return ResourceProxy.ColorId.mtnv_main_road_condition_yellow;
            case NAVI_INFO_LOC:
                return ResourceProxy.ColorId.mtnv_main_road_condition_purple;
            case NAVI_INFO_COOR:
                return ResourceProxy.ColorId.mtnv_main_road_condition_red;
            case NAVI_NEXT_COOR:
                return ResourceProxy.ColorId.mtnv_color_9C27B0;
            case NAVI_AUTO_ROTATION:
                return ResourceProxy.ColorId.mtnv_color_0AAAFA;
            case NAVI_POINTS:
                return ResourceProxy.ColorId.mtnv_color_B8DD3239;
            case NAVI_AUTO_CONCAVE:
                return ResourceProxy.ColorId.mtnv_main_road_condition_red;
            case NAVI_AUTO_CONVEX:
                return ResourceProxy.ColorId.mtnv_main_road_condition_blue;
            default:
                return ResourceProxy.ColorId.mtnv_main_road_condition_yellow;
        }
    }

    /**
     * True only when the debugger's provider list holds a provider equal to the given one under
     * SafeUtil.safeEquals; a null argument or a null list gives false.
     */
    private boolean containsLocationProvider(ILocationManager.LocationProviderType newProvider) {
        if (newProvider == null) {
            return false;
        }
        List<ILocationManager.LocationProviderType> providers = navigator.getDebugger().getLocationProviders();
        if (providers == null) {
            return false;
        }
        for (int i = 0; i < providers.size(); ++i) {
            if (SafeUtil.safeEquals(providers.get(i), newProvider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs one "location_compare_update" entry tagged "bind_route" with the location fields, the
     * debugger UUID, the session id, the current route node, the end point and the wall-clock
     * time. The toString calls throw if the route node or the end point is null, and the caller
     * swallows that.
     */
    private void reportLocationCompare(NaviLocation naviLocation) {
        Statistic.ofString("lat", String.valueOf(naviLocation.latitude))
            .putString("lng", String.valueOf(naviLocation.longitude))
            .putString("bear", String.valueOf(naviLocation.bearing))
            .putString("speed", String.valueOf(naviLocation.speed))
            .putString("accuracy", String.valueOf(naviLocation.accuracy))
            .putString("type", "bind_route")
            .putString("uuid", Navigator.getInstance().getDebugger().getUUID())
            .putString("navigationId", Navigator.getInstance().getNaviSessionId())
            .putString("startPoint", Navigator.getInstance().getCommonData().getCurrentRouteNode().toString())
            .putString("endPoint", Navigator.getInstance().getCommonData().getEndPoint().toString())
            .putString("time", String.valueOf(System.currentTimeMillis()))
            .logEntry("location_compare_update");
    }

    /**
     * Shows or removes the bind-point marker depending on whether the debugger is in debug mode,
     * then reports the location; any Throwable from either step is dropped here.
     */
    private void onLocationUpdate2(NaviLocation naviLocation) {
        try {
            updateBindPointMarker(naviLocation, navigator.getDebugger().isDebug());
            reportLocationCompare(naviLocation);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Follows the same create, move and remove pattern as the other single markers, with an icon
     * bitmap loaded by name.
     */
    private void updateBindPointMarker(NaviLocation mtLocation, boolean isActive) {
        if (!isActive) {
            if (bindPointMarker != null) {
                bindPointMarker.remove();
                bindPointMarker = null;
            }
            return;
        }
        LatLng latLng = new LatLng(mtLocation.latitude, mtLocation.longitude);
        if (bindPointMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromBitmap(
                NaviImageLoader.getBitmap("mtnv_locate_marker_bind_point")
            ));
            options.position(latLng);
            options.anchor(0.5f, 0.5f);
            options.zIndex(10000);
            bindPointMarker = map.addMarker(options);
            bindPointMarker.setAnchor(0.5f, 0.5f);
        } else {
            bindPointMarker.setPosition(latLng);
        }
    }

    /**
     * Same pattern as updateBindPointMarker, using its own GPS icon and field.
     */
    private void updateGpsMarker(LatLng latLng, boolean isActive) {
        if (!isActive) {
            if (gpsMarker != null) {
                gpsMarker.remove();
                gpsMarker = null;
            }
            return;
        }
        if (gpsMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromBitmap(
                    NaviImageLoader.getBitmap("mtnv_locate_marker_gps")
            ));
            options.position(latLng);
            options.anchor(0.5f, 0.5f);
            options.zIndex(10000f);
            gpsMarker = map.addMarker(options);
        } else {
            gpsMarker.setPosition(latLng);
        }
    }

    /**
     * Same pattern again for mtMarker, with its own icon.
     */
    private void updateMtMarker(LatLng latLng, boolean isActive) {
        if (!isActive) {
            if (mtMarker != null) {
                mtMarker.remove();
                mtMarker = null;
            }
            return;
        }
        if (mtMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromBitmap(
                    NaviImageLoader.getBitmap("mtnv_locate_marker_mt")
            ));
            options.position(latLng);
            options.zIndex(10000f);
            options.anchor(0.5f, 0.5f);
            mtMarker = map.addMarker(options);
        } else {
            mtMarker.setPosition(latLng);
        }
    }

    /**
     * Adds a blue geodesic polyline, 3 dp wide converted to pixels, at the base marker z-index
     * step; the returned Polyline is not stored by this method.
     */
    private Polyline drawOverviewPolyline(List<LatLng> points) {
        PolylineOptions options = new PolylineOptions();
        options.points(points);
        options.width(PhoneUtils.dp2px(POLYLINE_WIDTH_DP));
        options.zIndex(UiConstants.MarkerIndex.indexBaseStep);
        options.geodesic(true);
        options.clickable(true);
        options.pattern(
            new PolylineOptions.SingleColorPattern().color(Color.BLUE)
        );
        return getMtMap2().addPolyline(options);
    }

    /**
     * Screen position of this agent's view; a null view leaves the new Rect empty.
     */
    public Rect getViewVisibleRect() {
        Rect result = new Rect();
        View rootView = this.view;
        if (rootView != null) {
            rootView.getGlobalVisibleRect(result);
        }
        return result;
    }

    /**
     * 将某个矩形从全屏坐标系转换到净区域内
     */
    public Rect toDodgeRect(Rect input) {
        // Left and top become distances from the view's visible left and top edges. Right and bottom
        // become distances from the view's visible right and bottom edges, e.g. visible right 1080
        // and input right 1000 give 80.
        Rect result = new Rect();
        // 净区域在全屏内的位置
        Rect viewPosInScreen = getViewVisibleRect();
        result.left = input.left - viewPosInScreen.left;
        result.top = input.top - viewPosInScreen.top;
        // With an empty visible rect, left and top pass through unchanged and right and bottom
        // come out negated.
        result.right = viewPosInScreen.right - input.right;
        result.bottom = viewPosInScreen.bottom - input.bottom;
        return result;
    }

    /**
     * Unregisters the listener first so the debugger stops calling into this agent, then removes
     * the outline and every marker and clears both collections; an exception ends cleanup early
     * and only logs a warning.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            navigator.removeDebuggerListener(debuggerListener);
            if (overviewPolyline != null) {
                overviewPolyline.remove();
                overviewPolyline = null;
            }
            if (mtMarker != null) {
                mtMarker.remove();
                mtMarker = null;
            }
            if (gpsMarker != null) {
                gpsMarker.remove();
                gpsMarker = null;
            }
            if (bindPointMarker != null) {
                bindPointMarker.remove();
                bindPointMarker = null;
            }
            for (Marker marker : pointMarkers) {
                if (marker != null) {
                    marker.remove();
                }
            }
            pointMarkers.clear();
            for (Marker marker : markersByType.values()) {
                if (marker != null) {
                    marker.remove();
                }
            }
            markersByType.clear();
        } catch (Exception ignored) {
            LoganProxy.w("Shadow-MtNavi-" + tag + " onDestroy() called", 3);
        }
    }

    /**
     * Forwards the debugger's tag and message as a Pair-typed event on "debug_show_tbt_ui".
     */
    private void showTbtDebugUi(String type, String content) {
        getWhiteboard().dispatchTyped(
            "debug_show_tbt_ui",
            new Pair<>(type, content),
            Pair.class
        );
    }
}
