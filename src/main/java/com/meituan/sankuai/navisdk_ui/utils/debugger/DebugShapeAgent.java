/*
 * Draws debug shapes over the navigation view through a DebugShapeView that the constructor adds
 * to the host NaviView. Three whiteboard messages feed it. "debug_shape_layout" adds views to
 * follow, and a single global-layout listener keeps one shape per view in step with that view's
 * screen bounds. "debug_shape_dilute_road" projects a route's LatLng points to screen pixels and
 * shrinks them with a frame of the screen so that the whole route fits on screen.
 * "debug_shape_common_rec" draws blue rectangles under a named layer. The static helpers build
 * sample payloads and dispatch them through the NaviView held by the last constructed agent, so an
 * agent must exist before they are called.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.meituan.sankuai.navisdk_ui.utils.debugger.debugshape.DebugShape;
import com.meituan.sankuai.navisdk_ui.utils.debugger.debugshape.DebugShapeView;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Projection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DebugShapeAgent extends BaseNaviAgent {
    /**
     * Static weak handle set by every constructor; showDiluteRoad and showLayoutViews read it and
     * fail if no agent was built or the view was collected.
     */
    private static WeakReference<NaviView> naviView;
    /**
     * Scene key for the projected route points and the frame in drawDiluteRoad.
     */
    public static final String paintDiluteKey = "paint_dilute";
    /**
     * Scene key for the shapes that follow watched views, indexed by each view's hashCode.
     */
    public static final String monitorLayoutKey = "monitor_layout";
    /**
     * Copied from the shape view after each "debug_shape_common_rec" message; stays null until the
     * first one arrives.
     */
    public static String status;

    private final DebugShapeView shapeView;
    /**
     * Watched views with their configs, filled by the layout handler and pruned by the layout
     * listener when a view is collected.
     */
    List<Pair<WeakReference<View>, DebugShape.DebugShapeConfig>> viewConfigs = new ArrayList<>();
    /**
     * Hash codes of views already added to viewConfigs, so a view sent again in a later message is
     * not watched twice.
     */
    Set<Integer> viewHashes = new HashSet<>();
    /**
     * Created once by addLayoutListener; also serves as the flag that a listener is installed.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public DebugShapeAgent(AgentManager agentManager, View hostView) {
        super(agentManager, hostView);
        naviView = new WeakReference<>((NaviView) hostView);
        shapeView = new DebugShapeView(getContext3());
        // The shape view is added last, so it sits above the views already in the NaviView.
        naviView.get().addView(shapeView);
        registerHandlers();
    }

    @Override
    public void onNaviStart() {

    }

    private void registerHandlers() {
        getWhiteboard().register("debug_shape_layout", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                if (data == null) {
                    return null;
                }
                // Each pair is a weak view reference and an optional config; a null config means a
                // red stroked rectangle (see updateViewShape).
                List<Pair<WeakReference<View>, DebugShape.DebugShapeConfig>> panes = (List<Pair<WeakReference<View>, DebugShape.DebugShapeConfig>>) data;
                for (Pair<WeakReference<View>, DebugShape.DebugShapeConfig> pane : panes) {
                    // A view already collected is skipped and not recorded in viewHashes.
                    if (pane.first.get() == null) {
                        continue;
                    }
                    int hashCode = pane.first.get().hashCode();
                    if (!viewHashes.contains(hashCode)) {
                        viewHashes.add(hashCode);
                        getViewConfigs().add(pane);
                    }
                }
                // Called on every message but installs the listener only once, on the map view's
                // tree; shapes appear at the next layout pass, not here.
                addLayoutListener(getMapView2());
                return null;
            }
        });

        getWhiteboard().register("debug_shape_dilute_road", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                if (data == null) {
                    return null;
                }
                // Expects at least two pairs: the first gives the route points and their style,
                // and the second gives only the style of the screen frame.
                List<Pair<List<LatLng>, DebugShape.DebugShapeConfig>> panes = (List<Pair<List<LatLng>, DebugShape.DebugShapeConfig>>) data;
                drawDiluteRoad(panes);
                getShapeView().invalidateView();
                return null;
            }
        });

        getWhiteboard().register("debug_shape_common_rec", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                if (data == null) {
                    return null;
                }
                DebugLayerAgent.MsgHolder msgHolder = (DebugLayerAgent.MsgHolder) data;
                List<Rect> rects = msgHolder.rects;
                String layer = msgHolder.key;
                // Shapes are grouped per layer name in the scene map. The first message for a
                // layer creates its map and then draws its rects.
                ArrayMap<Integer, DebugShape> debugShapeArrayMap = shapeView.getSceneMap().get(layer);
                if (debugShapeArrayMap == null) {
                    debugShapeArrayMap = new ArrayMap<>();
                    shapeView.getSceneMap().put(layer, debugShapeArrayMap);
                    drawRects(layer, rects);
                } else {
                    // The custom marker layer is emptied before redrawing, so fewer rects than
                    // last time leave no stale shapes; other layers are overwritten index by
                    // index.
                    if (layer.equals(UiConstants.MarkerIndex.customMarkerName)) {
                        debugShapeArrayMap.clear();
                    }
                    drawRects(layer, rects);
                }
                status = shapeView.getStatus();
                return null;
            }
        });
    }

    /**
     * Fits the route and the current screen into one screen-sized box: the drawing box starts as
     * the screen, grows to include every projected point, and is scaled down by the larger of its
     * width or height ratio and centered. With a 1080x1920 screen and points from x -540..1080 and
     * y 0..1920: scale = max(1620/1080, 1920/1920) = 1.5, so x -540 maps to 0, x 1080 maps to
     * 1080, and y spans 320..1600.
     */
    private void drawDiluteRoad(List<Pair<List<LatLng>, DebugShape.DebugShapeConfig>> panes) {
        List<LatLng> points = panes.get(0).first;
        DebugShape.DebugShapeConfig config = panes.get(0).second;
        // Defaults when the first config is null: red, radius or half-size 2, circle, stroke 2.
        int bgColor = config == null ? Color.RED : config.getColor();
        float rectSize = config == null ? 2 : config.getSize();
        int type = config == null ? 1 : config.getShapeType();
        float strokeWidth = config == null ? 2 : config.getStrokeWidth();
        DebugShape.DebugShapeConfig centerConfig = panes.get(1).second;
        // Defaults when the frame config is null: green, stroke 3, STROKE style, rectangle type.
        int fgColor = centerConfig == null ? Color.GREEN : centerConfig.getColor();
        float fgStroke = centerConfig == null ? 3 : centerConfig.getStrokeWidth();
        Paint.Style style = centerConfig == null ? Paint.Style.STROKE : centerConfig.getStyle();
        int viewType = centerConfig == null ? 2 : centerConfig.getShapeType();

        Projection projection = getMapView2().getMap().getProjection();
        Display display =
                (((WindowManager) UIAbbr.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        Point screenSize = new Point();
        display.getSize(screenSize);
        int pxWidth = screenSize.x;
        int pxHeight = screenSize.y;
        Point[] mapPoints = new Point[points.size()];
        // Starting at 0 and at the screen size keeps the screen rect inside the box, so scale is
        // never below 1.
        int minX = 0, minY = 0;
        for (int i = 0; i < ListUtils.listSize(points); i++) {
            mapPoints[i] = projection.toScreenLocation(ListUtils.getListElement(points, i));
            if (mapPoints[i].x > pxWidth) {
                pxWidth = mapPoints[i].x;
            }
            if (mapPoints[i].x < minX) {
                minX = mapPoints[i].x;
            }
            if (mapPoints[i].y > pxHeight) {
                pxHeight = mapPoints[i].y;
            }
            if (mapPoints[i].y < minY) {
                minY = mapPoints[i].y;
            }
        }
        int mapWidth = pxWidth - minX;
        int mapHeight = pxHeight - minY;
        // The same scale is used on both axes to keep the route's shape; the larger ratio makes
        // the longer side fit exactly.
        double scale = Math.max(mapWidth / (double) screenSize.x, mapHeight / (double) screenSize.y);
        int pxWidth0 = screenSize.x;
        int pxHeight0 = screenSize.y;
        double sx = pxWidth0 / scale;
        double sy = pxHeight0 / scale;
        double offsetX = minX / scale;
        double offsetY = minY / scale;
        // Half the leftover space on each axis centers the scaled box; it is 0 on the axis that
        // set the scale.
        double baseX = (pxWidth0 - pxWidth / scale + minX / scale) / 2;
        double baseY = (pxHeight0 - pxHeight / scale + minY / scale) / 2;

        // Clears the earlier route so a shorter route leaves no old points behind.
        getShapeView().clearScene(paintDiluteKey);
        for (int i = 0; i < ListUtils.arrayLength(mapPoints); i++) {
            double cx = mapPoints[i].x / scale - offsetX + baseX;
            double cy = mapPoints[i].y / scale - offsetY + baseY;
            DebugShape shape = null;
            // Shape type 0 is a point, 1 a circle of radius rectSize, and 2 a square of half-side
            // rectSize around the projected point.
            switch (type) {
                case 0:
                    shape = DebugShape.createPoint((float) cx, (float) cy); break;
                case 1:
                    shape = DebugShape.createCircle((float) cx, (float) cy, rectSize); break;
                case 2:
                    shape = DebugShape.createRect((float) cx - rectSize, (float) cy + rectSize,
                            (float) cx + rectSize, (float) cy - rectSize); break;
                default:
            }
            // Points are always drawn FILL with the first config's color and stroke width; its own
            // style is not used.
            shape.config = DebugShape.DebugShapeConfig.createStroked(bgColor, Paint.Style.FILL, strokeWidth, type);
            getShapeView().putShape(paintDiluteKey, i, shape);
        }
        // frame of the scaled screen area
        Point screenCenter = new Point(screenSize.x / 2, screenSize.y / 2);
        // The screen rect run through the same transform; in the example it spans x 360..1080,
        // where the visible map now sits within the route.
        DebugShape shape = DebugShape.createRect((float) (screenCenter.x / scale - offsetX - sx / 2 + baseX), (float) (screenCenter.y / scale - offsetY + sy / 2 + baseY), (float) (screenCenter.x / scale - offsetX + sx / 2 + baseX), (float) (screenCenter.y / scale - offsetY - sy / 2 + baseY));
        shape.config = DebugShape.DebugShapeConfig.createStroked(fgColor, style, fgStroke, viewType);
        // Index 1024 keeps the frame in the same scene as the points, which use indices 0 to n-1.
        getShapeView().putShape(paintDiluteKey, 1024, shape);
    }

    /**
     * Builds a two-pair payload for drawDiluteRoad: red filled circles for the route and a green
     * stroked rectangle for the screen frame.
     */
    public static void showDiluteRoad(List<LatLng> route) {
        DebugShape.DebugShapeConfig config1 =
                DebugShape.DebugShapeConfig.create(Color.RED, Paint.Style.FILL, PhoneUtils.dp2px(2),1);
        DebugShape.DebugShapeConfig config2 = DebugShape.DebugShapeConfig.createStroked(
                Color.GREEN, Paint.Style.STROKE, PhoneUtils.dp2px(2), 2);

        WeakReference<List<LatLng>> ref = new WeakReference<>(route);
        Pair<List<LatLng>, DebugShape.DebugShapeConfig> pair1 = new Pair<>(ref.get(), config1);
        // The frame pair carries no points; drawDiluteRoad reads only its config.
        Pair<List<LatLng>, DebugShape.DebugShapeConfig> pair2 = new Pair<>(null, config2);

        List<Pair<List<LatLng>, DebugShape.DebugShapeConfig>> panes = new ArrayList<>();
        panes.add(pair1);
        panes.add(pair2);

        naviView.get().getWhiteboard().dispatch("debug_shape_dilute_road", panes);
    }

    /**
     * Sample call that watches five views with mixed configs, sent as two messages to show that
     * they add up in viewConfigs.
     */
    public static void showLayoutViews() {
        WeakReference<View> ref = new WeakReference<>(naviView.get().findViewById(ResourceProxy.ViewId.mtnv_ll_speed_view));
        WeakReference<View> ref1 = new WeakReference<>(naviView.get().findViewById(ResourceProxy.ViewId.mtnv_tv_night_switch_day));
        WeakReference<View> ref2 = new WeakReference<>(naviView.get().findViewById(ResourceProxy.ViewId.mtnv_ll_guide_cross_lane_root));
        WeakReference<View> ref3 = new WeakReference<>(naviView.get().findViewById(ResourceProxy.ViewId.mtnv_ll_guide_lane_root));
        WeakReference<View> ref4 = new WeakReference<>(naviView.get().findViewById(ResourceProxy.ViewId.top_navi_guide));
        DebugShape.DebugShapeConfig config = DebugShape.DebugShapeConfig.createStroked(
                Color.GRAY, Paint.Style.STROKE, 10, 2);
        DebugShape.DebugShapeConfig config1 = DebugShape.DebugShapeConfig.createFilled(
                Color.BLUE, Paint.Style.FILL, 2);
        DebugShape.DebugShapeConfig config2 = DebugShape.DebugShapeConfig.create(
                Color.BLUE, Paint.Style.FILL, 15, 1);
        DebugShape.DebugShapeConfig config3 = DebugShape.DebugShapeConfig.createStroked(
                Color.BLACK, Paint.Style.STROKE, 8, 1);

        Pair<WeakReference<View>, DebugShape.DebugShapeConfig> pair = new Pair<>(ref, config);
        Pair<WeakReference<View>, DebugShape.DebugShapeConfig> pair1 = new Pair<>(ref1, config2);
        // A null config falls back to a red stroked rectangle of width 5 in updateViewShape.
        Pair<WeakReference<View>, DebugShape.DebugShapeConfig> pair2 = new Pair<>(ref2, null);
        Pair<WeakReference<View>, DebugShape.DebugShapeConfig> pair3 = new Pair<>(ref3, config3);
        Pair<WeakReference<View>, DebugShape.DebugShapeConfig> pair4 = new Pair<>(ref4, config1);

        List<Pair<WeakReference<View>, DebugShape.DebugShapeConfig>> panes1 = new ArrayList<>();
        List<Pair<WeakReference<View>, DebugShape.DebugShapeConfig>> panes2 = new ArrayList<>();
        panes1.add(pair);
        panes1.add(pair1);
        panes1.add(pair4);
        panes2.add(pair3);
        panes2.add(pair2);

        naviView.get().getWhiteboard().dispatch("debug_shape_layout", panes1);
        naviView.get().getWhiteboard().dispatch("debug_shape_layout", panes2);
    }

    // returns true when the shape view needs to be redrawn
    private boolean updateViewShape(View v, DebugShape.DebugShapeConfig config) {
        int visibility = v.getVisibility();
        // With no config the shape is a rectangle (type 2).
        int type = config == null ? 2 : config.getShapeType();

        if (visibility != View.VISIBLE) {
            if (shapeView.hasShape(monitorLayoutKey, v.hashCode())) {
                shapeView.removeShape(monitorLayoutKey, v.hashCode());
            }
            return true;
        }
        int[] coord = new int[2];
        // Screen coordinates match the full-screen shape view overlay, unlike getLeft or getTop,
        // which are parent-relative.
        v.getLocationOnScreen(coord);
        int left = coord[0];
        int top = coord[1];
        int right = left + v.getWidth();
        int bottom = top + v.getHeight();
        float r = 0;
        if (type == 1) {
            // The radius is half the shorter side: a 100x60 view gives r = 30.
            r = Math.min(right - left, bottom - top) / 2f;
        }

        if (!shapeView.hasShape(monitorLayoutKey, v.hashCode())) {
            DebugShape shape = null;
            switch (type) {
                case 0:
                    shape = DebugShape.createPoint((left + right) / 2f, (top + bottom) / 2f); break;
                case 1:
                    shape = DebugShape.createCircle((left + right) / 2f, (top + bottom) / 2f, r); break;
                case 2:
                    shape = DebugShape.createRect(left, top, right, bottom); break;
            }
            if (config == null) {
                // A new shape copies only color, style and stroke width from the config; its size
                // field is not used here.
                shape.config = DebugShape.DebugShapeConfig.createStroked(
                        Color.RED, Paint.Style.STROKE, 5, type);
            } else {
                shape.config = DebugShape.DebugShapeConfig.createStroked(
                        config.getColor(), config.getStyle(), config.getStrokeWidth(), type);
            }
            shapeView.putShape(monitorLayoutKey, v.hashCode(), shape);
            return true;
        }

        DebugShape shape = shapeView.getShape(monitorLayoutKey, v.hashCode());
        boolean updated = false;
        switch (type) {
            case 0:
                if (((left + right) / 2f != shape.centerX) || ((top + bottom) / 2f != shape.centerY)) {
                    updated = true;
                }
                break;
            case 1:
                if (((left + right) / 2f != shape.centerX) || ((top + bottom) / 2f != shape.centerY)) {
                    updated = true;
                }
                break;
            case 2:
                if (left != shape.left || right != shape.right || top != shape.top || bottom != shape.bottom) {
                    updated = true;
                }
                break;
        }

        if (updated) {
            switch (type) {
                case 0:
                    shape.setCenter((left + right) / 2f, (top + bottom) / 2f);
                    break;
                case 1:
                    shape.setCircle((left + right) / 2f, (top + bottom) / 2f, r); break;
                case 2:
                    shape.setRect(left, top, right, bottom); break;
            }
        }
        return updated;
    }

    /**
     * Installs one shared listener on the given view's tree; later calls return early, so all
     * watched views are checked in each layout pass.
     */
    private void addLayoutListener(View v) {
        if (layoutListener != null) {
            return;
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Iterator<Pair<WeakReference<View>, DebugShape.DebugShapeConfig>> iterator = viewConfigs.iterator();
                boolean updated = false;
                while (iterator.hasNext()) {
                    Pair<WeakReference<View>, DebugShape.DebugShapeConfig> pane = iterator.next();
                    View item = pane.first.get();
                    if (item == null) {
                        // Collected views are removed through the iterator, which keeps the loop
                        // valid, but their hash stays in viewHashes.
                        iterator.remove();
                        continue;
                    }
                    DebugShape.DebugShapeConfig config = pane.second;
                    // |= instead of || so that every view is updated even after one has changed.
                    updated |= updateViewShape(item, config);
                }
                // Redraws once per layout pass, only if some shape changed.
                if (updated) {
                    shapeView.invalidateView();
                }
            }
        };
        // The field keeps the single listener shared by all layout messages.
        v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Puts each non-null rect at its list index in the layer, so a null leaves a gap instead of
     * shifting later rects; all rects are blue, stroked, 2dp wide, and one redraw follows.
     */
    private void drawRects(String layer, List<Rect> rects) {
        for (int i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);
            if (rect != null) {
                DebugShape shape = DebugShape.createRect(
                        rect.left, rect.top, rect.right, rect.bottom);
                shape.config = DebugShape.DebugShapeConfig.createStroked(
                        Color.BLUE, Paint.Style.STROKE, PhoneUtils.dp2px(2), 2);
                getShapeView().putShape(layer, i, shape);
            }
        }
        getShapeView().invalidateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only runs if a layout message installed a listener; the removal goes through the host
        // view's tree observer.
        if (layoutListener != null) {
            removeLayoutListener(naviView.get());
        }
    }

    private void removeLayoutListener(View v) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public DebugShapeView getShapeView() {
        return shapeView;
    }

    /**
     * Returns the live list that the layout listener iterates, not a copy.
     */
    public List<Pair<WeakReference<View>, DebugShape.DebugShapeConfig>> getViewConfigs() {
        return viewConfigs;
    }
}
