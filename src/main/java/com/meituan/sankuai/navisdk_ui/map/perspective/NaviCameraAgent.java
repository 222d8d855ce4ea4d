/*
 * Positions the navigation map camera and the on-screen point the car is drawn at, reacting to
 * location camera updates, overview, manual-operation and orientation changes, and whiteboard
 * messages. Location updates arriving on "update_location_camera" are stored in cameraPosition and
 * zoomLevel, and those stored values feed later camera rebuilds such as leaving overview or
 * re-locking the car. Every camera change goes through buildCameraUpdate and moveCamera or
 * moveCameraWithCallback, which pick bearing and tilt from the state machine's route-up, head-up
 * and overview flags. Screen-center changes all end in changeMapCenter2, which turns a fractional
 * x/y position into pixels for setPointToCenter.
 */
package com.meituan.sankuai.navisdk_ui.map.perspective;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.CarHeadSnapshot;
import com.meituan.sankuai.navisdk.state.data.OperateSnapshot;
import com.meituan.sankuai.navisdk.state.data.OverviewSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NumberUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.R;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.NaviViewUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.debugger.LatLngPolygon;
import com.meituan.sankuai.navisdk_ui.utils.debugger.MapPaddingDebugAgent;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * @Description 导航视角
 */

public class NaviCameraAgent extends BaseNaviAgent {


    /**
     * 全览动画时长
     */
    public static final int OVERVIEW_ANIMATION_DURATION = 1000;

    /**
     * 地图动画默认时长
     */
    public static final int DEFAULT_ANIMATION_DURATION = 1000;

    /**
     * 地图中心位置X轴默认值
     */
    private static final float DEFAULT_MAP_CENTER_X = 0.5f;


    /**
     * 地图中心位置Y轴兜底默认值（当计算失败时使用）
     */
    private static final float DEFAULT_MAP_CENTER_Y_FALLBACK = 0.78F;

    /**
     * 地图中心位置Y轴默认值
     */
    private static final float DEFAULT_MAP_CENTER_Y = 0.78F;
    private final int initialState = 0;

    /**
     * 非全览、非操作状态下最近一次的缩放级别
     */
    private float lastZoomLevel = Float.NaN;

    /**
     * 相机倾角
     */
    private float tiltAngle;

    /**
     * 非全览状态下最近一次的缩放级别
     */
    private float zoomLevel = Float.NaN;

    /**
     * 标记地图屏幕中心点是否变更，用于控制当第一次center点为固定值
     */
    private boolean cameraMoved = false;

    /**
     * 相机是否正在执行动画
     */
    private boolean animating = false;

    /**
     * 最近一次定位更新的相机位置
     */
    private CameraPosition cameraPosition;

    /**
     * Whiteboard handlers are registered here in the constructor, so they answer messages before
     * any navigation lifecycle callback has run.
     */
    public NaviCameraAgent(AgentManager agentManager) {
        super(agentManager, null, null);
        registerWhiteboardHandlers();
    }

    @Override
    public void onNaviStart() {
        // Applies the destination-guidance camera once at start, then again each time
        // "navi_dest_guidance_pic_ready" is dispatched.
        changeCameraOnDestGuidanceShow2();
        getWhiteboard().register("navi_dest_guidance_pic_ready", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object o) {
                changeCameraOnDestGuidanceShow2();
                return null;
            }
        });
    }

    /**
     * 地图加载完成回调
     */
    @Override
    public void onMapLoaded() {
        // Once the map has its size, recomputes the center point and moves the map to it.
        resetMapCenter();
    }

    private static double toRadians(double d) {
        // Degrees to radians, the same result as Math.toRadians; for example 180 gives PI.
        return (d * Math.PI) / 180.0d;
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // Registers the three state listeners on stop and recomputes the center; onReroute below
        // removes the same three listener instances.
        getStateMachineAdapter().addOverviewListener(overViewChangeListener);
        getStateMachineAdapter().addOrientationListener(orientationChangeListener);
        getStateMachineAdapter().addOperateListener(operateChangeListener);
        resetMapCenter();
    }


    /**
     * 根据地图朝向模式计算相机目标方向
     *
     * @return 抬头方向
     */
    public float getTargetBearing() {
        // Prefers the location held by the view data and falls back to the navigator's common
        // data, as getCurrentLocation does.
        NaviLocation mNaviLocation = getCurrentLocation();
        switch (getStateMachineAdapter().getOrientationMode()) {
            // Mode 0 uses the matched route's bearing, but only when the location is matched and
            // carries match info.
            case 0:
                if (mNaviLocation != null && mNaviLocation.isMatchRoute && mNaviLocation.matchInfo != null) {
                    return mNaviLocation.matchInfo.routeBearing;
                }
                break;
            case 1:
                // Mode 1 always faces bearing 0.
                return 0;
            case 2:
                if (mNaviLocation != null) {
                    // In mode 2 a nonzero signDirectType makes the location's own bearing win over
                    // the route bearing.
                    if (mNaviLocation.signDirectType != 0) {
                        return mNaviLocation.bearing;
                    }
                    if (mNaviLocation.isMatchRoute && mNaviLocation.matchInfo != null) {
                        return mNaviLocation.matchInfo.routeBearing;
                    }
                }
                break;
            default:
                break;
        }
        // Any unmatched case ends with the map's present bearing, which is NaN when the map has no
        // camera position.
        return getCurrentBearing();
    }

    @Override
    public void onReroute() {
        super.onReroute();
        getStateMachineAdapter().removeOverviewListener(overViewChangeListener);
        getStateMachineAdapter().removeOrientationListener(orientationChangeListener);
        getStateMachineAdapter().removeOperateListener(operateChangeListener);
    }


    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldOptions, NaviViewOptions newOptions) {
        super.onViewOptionsChanged(oldOptions, newOptions);
        NaviViewOverlayOptions oldNaviViewOptions = oldOptions.getNaviViewOverlayOptions();
        NaviViewOverlayOptions newNaviViewOptions = newOptions.getNaviViewOverlayOptions();
        // Either overlay options object being null stops here, so a missing overlay config never
        // triggers a center change.
        if (oldNaviViewOptions == null || newNaviViewOptions == null) {
            return;
        }
        // Objects.equals compares the boxed Float centers, so a change from null to a value, or
        // between values, counts; when neither x nor y changed the center is left alone.
        if (Objects.equals(oldNaviViewOptions.getMapCenterX(), newNaviViewOptions.getMapCenterX())
                && Objects.equals(oldNaviViewOptions.getMapCenterY(), newNaviViewOptions.getMapCenterY())) {
            return;
        }
        onOverlayOptionsChanged(oldNaviViewOptions);
    }

    private static final float DEFAULT_OVERVIEW_CENTER_Y = 0.55f;
    /**
     * 零角度
     */
    private static final float ZERO_BEARING = 0.0F;

    /**
     * 计算地图中心Y轴比例。
     *
     * @param carOrientationUp     地图方向是否为车头向上（路线向上）
     * @param y                    顶部元素高度
     * @param instructionTopHeight 底部元素高度
     */
    private float computeMapCenterY(boolean carOrientationUp, float y, int instructionTopHeight) {
        // The y parameter holds the top element height and instructionTopHeight holds the bottom
        // height, as changeMapCenter2 passes them.
        FrameLayout layout = getMapView2();
        // y无效或者容器控件无效 使用默认值
        if ((y <= 0) || layout == null || layout.getHeight() <= 0) {
            // A zero or negative top height, or a container that is missing or not yet laid out,
            // gives the fixed fallback ratio instead of a computed one.
            return DEFAULT_MAP_CENTER_Y_FALLBACK;
        }

        int mapContainerViewHeight = layout.getHeight();
        // In route-up mode y only passes the validity check above; the result is the share of
        // container height left after the bottom height, a fixed dp panel size (107 dp riding, 115
        // dp otherwise) and two margins.
        if (carOrientationUp) {
            // 车首向上
            float instructionBottomHeight = EngineTypeHelper.isRidingMode(this) ?
                    PhoneUtils.dp2px(107.0F) :
                    PhoneUtils.dp2px(115.0F);
            float margin = PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_bottom_margin);
            float extraMargin = PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_margin);
            float instructionHeightOffset = instructionTopHeight + instructionBottomHeight + margin + extraMargin;
            float heightExceptOffset = mapContainerViewHeight - instructionHeightOffset;
            // Example: height 2000 px with 200 bottom, 300 panel and 50+50 margins leaves 1400 px,
            // so the ratio is 0.7.
            return heightExceptOffset / mapContainerViewHeight;
        } else {
            // 正北向上
            float heightExceptOffset = mapContainerViewHeight - instructionTopHeight;
            // North-up places the center midway between the top element's lower edge and the
            // bottom area's upper edge. Example: height 2000, bottom 200, top 400 gives 1800,
            // extra 1400, and (1800 - 700) / 2000 = 0.55, the midpoint 1100 px.
            float extraHeight = heightExceptOffset - y;
            return (heightExceptOffset - (extraHeight / 2)) / mapContainerViewHeight;
        }
    }

    /**
     * 相对经纬度方位角
     */
    private float computeBearing(LatLng lastLatlng, LatLng latLng) {
        // With computeDistanceVector(last, current), first is latitude difference and second is
        // longitude difference, both as last minus current in meters.
        Pair<Double, Double> distVec = computeDistanceVector(lastLatlng, latLng);
        if (distVec == null) {
            // A null point gives no vector, so the bearing falls back to zero.
            return ZERO_BEARING;
        }
        double dy = distVec.first;
        double dx = distVec.second;
        // Converts the math angle to a clockwise compass bearing. Example: current due north of
        // last gives dy < 0, dx = 0, atan2 = -90°, so 90 - 90 + 360 = 360, which % 360 yields 0;
        // due east gives atan2 = 180°, so -270 + 360 = 90.
        float angle = (float) ((((-(Math.atan2(dy, dx) * 180d / Math.PI) - 90d) + 360d) % 360d));
        return normalizeBearing(angle);
    }

    /**
     * 将角度规范到 [0, 360) 之间
     */
    private float normalizeBearing(float angle) {
        // Loops add or subtract whole turns, so -30 becomes 330 and 725 becomes 5.
        while (angle < 0) {
            angle += 360;
        }
        while (angle >= 360) {
            angle -= 360;
        }
        return angle;
    }


    /**
     * 目的地引导图展示
     */
    private void changeCameraOnDestGuidanceShow2() {
        try {
            // Clears manual-operation and overview state before moving, so the listeners do not
            // pull the camera back into overview.
            getStateMachineAdapterController().setOperateStatus(false, 0);
            getStateMachineAdapterController().setOverviewStatus(false, false, 0, 0);
            // The whiteboard's saved rotation is used only when it is a Float; otherwise the
            // rotation comes from getLastRouteRotation.
            Object rotation = getWhiteboard().getData().get("last_match_route_map_rotation");
            CameraUpdate cameraUpdate;
            if (rotation instanceof Float) {
                cameraUpdate = buildCameraUpdate(getCameraCenter(), getZoomLevel(), (Float) rotation, getTiltAngle());
            } else {
                cameraUpdate = buildCameraUpdate(getCameraCenter(), getZoomLevel(), getLastRouteRotation(), getTiltAngle());
            }
            // buildCameraUpdate returns null when the center, zoom or rotation is missing;
            // whatever the map does then, any exception is caught and logged below.
            getMtMap2().moveCamera(cameraUpdate);
            // Passes true for fromChangeCameraOnDestShowed so the center is moved even without a
            // car location, using the destination-mode heights below.
            changeMapCenter2(getStateMachineAdapter().isRouteUp() || getStateMachineAdapter().isHeadUp(),
                    getViewOptions().getNaviViewOverlayOptions(), true, true);
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-" + tag + "changeCameraOnDestGuidanceShow() called" + e.getMessage(), 3);
            e.printStackTrace();
        }
    }


    /**
     * 改变屏幕中心点的位置
     *
     * @param carOrientationUp             是否路线向上
     * @param naviViewOverlayOptions       覆盖物响应配置
     * @param moveMap                      是否移动地图
     * @param fromChangeCameraOnDestShowed 是否强制更新
     */
    private void changeMapCenter2(boolean carOrientationUp, NaviViewOverlayOptions naviViewOverlayOptions, boolean moveMap, boolean fromChangeCameraOnDestShowed) {
        // Explicit centers from the overlay options take priority; each axis left null is computed
        // below.
        Float xCenter = null;
        Float yCenter = null;
        if (naviViewOverlayOptions != null) {
            xCenter = naviViewOverlayOptions.getMapCenterX();
            yCenter = naviViewOverlayOptions.getMapCenterY();
            LogUtils.logInfo(tag, "changeMapCenter() called with: " + "carOrientationUp = [" + carOrientationUp + "], " + "x = [" + xCenter + "], " + "y = [" + yCenter + "], " + "moveMap = [" + moveMap + "]");
        }
        //x轴默认居中
        if (xCenter == null) {
            xCenter = DEFAULT_MAP_CENTER_X;
        }

        // y轴调整中心，并不是严格算中心，而是页面元素除外的中间位置
        if (yCenter == null) {
            // Each height is the first answer to a whiteboard query, defaulting to 0 when nobody
            // answers or the answer is not an int.
            boolean showingCross = TypeUtil.toBoolean(ListUtils.getFirstElement(getWhiteboard().dispatch("get_showing_cross", null)));
            int instructionTopHeight = TypeUtil.toInt(ListUtils.getFirstElement(getWhiteboard().dispatch("get_top_height", null)), 0);
            int instructionCrossHeight = TypeUtil.toInt(ListUtils.getFirstElement(getWhiteboard().dispatch("get_cross_height", null)), 0);
            int instructionBottomHeight = TypeUtil.toInt(ListUtils.getFirstElement(getWhiteboard().dispatch("get_bottom_height", null)), 0);

            // When called for the destination camera while not in destination guidance, fixed 104
            // dp top and 66 dp bottom heights replace the queried ones.
            if (fromChangeCameraOnDestShowed && !isInDestGuidance()) {
                instructionTopHeight = PhoneUtils.dp2px(104.0F);
                instructionBottomHeight = PhoneUtils.dp2px(66.0F);
            }
            // While a junction cross view is showing, its height replaces the top height.
            if (showingCross) {
                instructionTopHeight = instructionCrossHeight;
            }

            // The status bar height is added so the top height is measured from the top of the
            // screen.
            instructionTopHeight += PhoneUtils.getStatusBarHeight(getContext3());
            yCenter = computeMapCenterY(carOrientationUp, instructionTopHeight, instructionBottomHeight);
            LogUtils.logInfo(tag, "changeMapCenter() called with: " + "carOrientationUp = [" + carOrientationUp + "], " + "y = [" + yCenter + "], " + "moveMap = [" + moveMap + "]");
        }

        // 导航中时刷新自身状态
        ICommonData commonData = Navigator.getInstance().getCommonData();
        // When navigation is running, "refresh_onself_status" is dispatched before the map center
        // moves.
        if (commonData != null && commonData.isNavigating()) {
            getWhiteboard().dispatch("refresh_onself_status", null);
        }

        // 容器宽高有效时，直接拿宽高进行偏移量计算
        FrameLayout container = getMapView2();

        if (container != null && container.getWidth() > 0 && container.getHeight() > 0) {
            // 没有小车信息，且非主动调用，不主动移动地图
            if ((getCurrentLocation() == null) && !fromChangeCameraOnDestShowed) {
                return;
            }
            // The fractions become pixels. Example: a 1080 x 2000 container with x 0.5 and y 0.78
            // puts the center at (540, 1560).
            getMtMap2().setPointToCenter(container.getWidth() * xCenter, container.getHeight() * yCenter, moveMap);
            // Set only on this path, so onLocationCameraUpdate keeps resetting the center until
            // one move with a laid-out container succeeds.
            cameraMoved = true;
            return;
        }
        try {
            // 容器控件异常，使用可见窗口区域宽高
            Rect outRect = new Rect();
            // For a container with zero size, the window's visible area is used for the pixel
            // position; any exception here is logged and leaves the center unchanged.
            container.getWindowVisibleDisplayFrame(outRect);

            int mapHeight = outRect.height();
            int mapWidth = outRect.width();

            // 地图中心点(像素)
            getMtMap2().setPointToCenter(mapWidth * xCenter, mapHeight * yCenter, moveMap);
        } catch (Exception e) {
            LogUtils.logWithThrowable(tag, "changeMapCenter() called with: " + "carOrientationUp = [" + carOrientationUp + "], " + "y = [" + yCenter + "], " + "moveMap"
                    + " = [" + moveMap + "]", e);
            LoganProxy.w("Shadow-MtNavi-" + tag + "changeMapCenter() called with: carOrientationUp = [" + carOrientationUp + "], naviViewOverlayOptions = [" + naviViewOverlayOptions + "], moveMap =" + " [" + moveMap + "], forceChange = [" + fromChangeCameraOnDestShowed + "]", 3);
        }
    }

    /**
     * 使用 tiltAngle 重置相机 3D 角度，角度无变化时不处理
     */
    private void resetCameraPosition(boolean overview) {
        float curTilt = getTiltAngle();
        // Tilt is 0 in overview or when neither route-up nor head-up is active; otherwise it is
        // the stored tiltAngle field.
        float newTilt = overview || !(getStateMachineAdapter().isRouteUp() || getStateMachineAdapter().isHeadUp()) ? 0F : tiltAngle;
        // Skips the move when the map's tilt already equals the target, but always moves when the
        // map reports NaN.
        if (!Float.isNaN(curTilt) && NumberUtils.isFloatEqual(newTilt, curTilt)) {
            return;
        }
        // Keeps the map's current center, zoom and bearing and changes only the tilt.
        moveCameraImmediately(CameraUpdateFactory.newCameraPosition(new CameraPosition(getCurrentCenter(), getCurrentZoom(), newTilt, getCurrentBearing())));
    }

    /**
     * 抬头方向计算
     */
    private float computeCameraBearing(float rotation) {
        float bearing;
        boolean isRouteUpNaviControl = getStateMachineAdapter().isRouteUp();
        boolean isAutoLock = getStateMachineAdapter().isHeadUp();
        // Outside riding mode only isRouteUp selects the given rotation; every other case, head-up
        // included, faces bearing 0.
        if (!EngineTypeHelper.isRidingMode(this)) {
            if (!isRouteUpNaviControl) {
                bearing = 0;
            } else {
                bearing = rotation;
            }
        } else {
            // In riding mode the rotation argument is ignored and the bearing follows
            // getTargetBearing's orientation rules.
            bearing = getTargetBearing();
        }
        return bearing;
    }

    /**
     * 根据图层配置刷新地图中心点
     */
    private void updateCameraOptions(NaviViewOverlayOptions options, boolean moveMap) {
        // A null state machine adapter skips the center update entirely.
        StateMachineAdapter camera = getStateMachineAdapter();
        if (camera != null) {
            // Head-up is treated as car-up for the center, giving the route-up height layout in
            // computeMapCenterY.
            changeMapCenterSilently(camera.isRouteUp() || camera.isHeadUp(), options, moveMap);
        }
    }

    private void onLocationCameraUpdate(CameraPosition cameraPosition) {
        // Updates are dropped while the state machine reports an animation, and also for a null
        // position or negative zoom.
        if (getStateMachineAdapter().isAnimating()) {
            return;
        }
        if (cameraPosition == null) {
            return;
        }
        if (cameraPosition.zoom < 0) {
            return;
        }
        // Stored before the overview and operating returns, so getCameraCenter and
        // getLastRouteRotation always see the newest accepted position.
        this.cameraPosition = cameraPosition;
        // 保存当前导航的缩放级别，全览状态不更新
        float activeMapZoom = zoomLevel;
        if (!getStateMachineAdapter().isOverview()) {
            // zoomLevel tracks every non-overview update, while lastZoomLevel also skips updates
            // during manual operation.
            zoomLevel = cameraPosition.zoom;
        }
        if (!getStateMachineAdapter().isOverview() && !getStateMachineAdapter().isOperating()) {
            lastZoomLevel = cameraPosition.zoom;
        }
        // In overview or manual operation only the stored values change; the camera itself is not
        // moved.
        if (getStateMachineAdapter().isOverview()) {
            return;
        }
        if (getStateMachineAdapter().isOperating()) {
            return;
        }
        if (getStateMachineAdapter().isOverview() && (getStateMachineAdapter().isOverviewRemain() || shouldUseOverviewRoute())) {
            resetCameraPosition(getStateMachineAdapter().isOverview());
            moveCamera(buildOverviewCameraUpdate(), 1000);
            return;
        }
        if (!getStateMachineAdapter().isOverview()) {
            // 重置相机位置
            resetCameraPosition(getStateMachineAdapter().isOverview());
            float zoom;
            // Example: on the first update zoomLevel was NaN, so unless auto level is enabled the
            // camera uses the configured default zoom; later updates keep the incoming zoom.
            if (!Float.isNaN(activeMapZoom) || isAutoLevelEnabled()) {
                zoom = cameraPosition.zoom;
            } else {
                zoom = getAutoZoomLevel();
            }
            // 移动相机到最新点位
            moveCameraImmediately(buildCameraUpdate(cameraPosition.target, zoom, cameraPosition.bearing, cameraPosition
                    .tilt));
        }
        // 更新屏幕中心点
        if (!cameraMoved) {
            // Keeps retrying the screen center on each update until one has moved it.
            resetMapCenter();
        }
    }

    @NonNull
    private final StateMachineAdapter.OnOverViewChangeListener overViewChangeListener = new StateMachineAdapter.OnOverViewChangeListener() {
        @Override
        public void onOverviewChanged(OverviewSnapshot overviewSnapshot) {
            // The snapshot's getZoomLevel value is used as the animation duration in milliseconds
            // throughout this handler.
            int duration = overviewSnapshot.getZoomLevel();
            boolean overview = overviewSnapshot.getRouteVisible();
            // A true getVisible starts the animated move from the route start; a true
            // getRouteVisible otherwise means entering overview.
            boolean fromRouteStart = overviewSnapshot.getVisible();
            if (fromRouteStart) {
                // 从路线起点的相机位置动画过渡到自动比例尺位置
                final NaviLocation startLocation = buildStartLocation();
                final CameraPosition startPosition = buildCameraPosition(startLocation);
                // The first stage keeps the map's present zoom and only moves to the start point.
                CameraPosition zoomPosition = new CameraPosition(startPosition.target, getMtMap2().getZoomLevel());
                // The center is recomputed without moving the map, so the animation below carries
                // the camera to the new center.
                changeMapCenter2(getStateMachineAdapter().isRouteUp() || getStateMachineAdapter().isHeadUp(),
                        getViewOptions().getNaviViewOverlayOptions(), false, true);
                // Raises the animating flag, which each ending path clears: inner onFinish
                // directly, and both onCancel paths through the zero-duration moveCamera.
                setAnimating(true);
                // Two-stage animation: 500 ms to reach the start, then duration minus 500 to zoom.
                // Example: duration 1000 gives 500 + 500.
                moveCameraWithCallback(CameraUpdateFactory.newCameraPosition(zoomPosition), 500L, new MTMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        // On cancel the camera jumps straight to the auto-level target instead of
                        // animating.
                        CameraPosition targetPosition = buildAutoLevelPosition(startPosition, startLocation);
                        moveCamera(CameraUpdateFactory.newCameraPosition(targetPosition), 0L);
                    }

                    @Override
                    public void onFinish() {
                        // The auto-level zoom replaces the default zoom when the
                        // "get_auto_level_camera_target_position" query answers.
                        final CameraPosition targetPosition = buildAutoLevelPosition(startPosition, startLocation);
                        moveCameraWithCallback(CameraUpdateFactory.newCameraPosition(targetPosition), duration - 500,
                                new MTMap.CancelableCallback() {
                                    @Override
                                    public void onCancel() {
                                        moveCamera(CameraUpdateFactory.newCameraPosition(targetPosition), 0L);
                                    }

                                    @Override
                                    public void onFinish() {
                                        setAnimating(false);
                                    }
                                });
                    }
                });
                return;
            }
            if (overview) {
                // Tilt is flattened before the bounds move, because resetCameraPosition uses tilt
                // 0 in overview.
                syncCameraTilt();
                CameraUpdate cameraUpdate = buildOverviewCameraUpdate();
                moveCamera(cameraUpdate, duration);
            } else {
                // Leaving overview restores tilt and the car-mode center before moving back to the
                // last location camera.
                resetCameraPosition(overview);
                resetMapCenter();
                // 静止时退出全览带动画
                NaviLocation location = Navigator.getInstance().getLocation();
                // A missing location counts as moving, so the exit is instant; only a zero or
                // negative speed animates over the duration.
                boolean stopped = location != null && location.speed <= 0.0F;
                moveCamera(buildOverviewUpdate(), stopped ? duration : 0L);
                // With the debug flag reached, the overview bounds polygon is cleared.
                if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_10)) {
                    getWhiteboard().dispatch("msg_key_change_overview_polyline", new LatLngPolygon(false));
                }
            }
        }
    };

    @NonNull
    private final StateMachineAdapter.OnOperateChangeListener operateChangeListener = new StateMachineAdapter.OnOperateChangeListener() {
        @Override
        public void onOperateChanged(OperateSnapshot mOperateSnapshot) {
            // Acts only when manual operation ends; the start of an operation leaves the camera as
            // the user moved it.
            if (!mOperateSnapshot.getOperating()) {
                resetMapCenter();
                // In overview it returns to the route bounds; in head-up with the auto-level
                // switch on it re-locks onto the last location camera, using getCameraBearing's
                // zoom level as the zoom argument.
                if (getStateMachineAdapter().isOverview()) {
                    // 设置全览
                    moveCameraImmediately(buildOverviewCameraUpdate());
                } else if (getStateMachineAdapter().isHeadUp() && isAutoLevelSwitchOn()) {
                    // 自动锁车
                    moveCameraImmediately(buildCameraUpdate(getCameraCenter(), getCameraBearing(),
                            getLastRouteRotation(), getTiltAngle()));
                }
            }
        }
    };

    @NonNull
    private final StateMachineAdapter.OnOrientationChangeListener orientationChangeListener = new StateMachineAdapter.OnOrientationChangeListener() {
        @Override
        public void onOrientationChanged(CarHeadSnapshot carHeadChanged) {
            // An orientation switch ends manual operation and overview, passing the configured
            // auto-lock time, before the camera is rebuilt.
            getStateMachineAdapterController().setOperateStatus(false, 0);
            getStateMachineAdapterController().setOverviewStatus(false, false, 0,
                    getViewOptions().getAutoLockCarTime());
            refreshCamera();
        }
    };

    /**
     * 默认自动缩放级别
     */
    private float getAutoZoomLevel() {
        // Both defaults come from the cloud business config; riding mode takes the riding value,
        // every other mode the driving one.
        float riding = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_auto_zoom_default_riding;
        float driving = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_auto_zoom_default_driving;
        return !EngineTypeHelper.isRidingMode(this) ? driving : riding;
    }

    /**
     * With the auto-level switch on, the camera returns to the last location camera; otherwise it
     * stays at the current center with the default zoom. The screen center is then recomputed
     * without moving the map, and in destination guidance the location marker is refreshed.
     */
    private void refreshCamera() {
        // 刷新相机
        moveCameraImmediately(isAutoLevelSwitchOn() ? buildOverviewUpdate() : buildCameraUpdate(getCurrentCenter(), getAutoZoomLevel(), getCurrentBearing(), getTiltAngle()));
        // 刷新地图中心点
        refreshOverlayOptions(false);

        if (isInDestGuidance()) {
            getWhiteboard().dispatch("navi_dest_guidance_refresh_loc_marker", UIAbbr.getCommonData().getNaviLocation());
        }
    }

    private void setAnimating(boolean animating) {
        // The message is dispatched only when the flag actually changes, so repeated calls with
        // the same value stay silent.
        if (this.animating != animating) {
            this.animating = animating;
            getWhiteboard().dispatch("unity_map_is_animating", animating);
        }
    }

    private LatLng getRouteStartLatLng() {
        NaviPath path = Navigator.getInstance().getCommonData().getCurrentPath();
        // Returns null when there is no current path or its point array has no first item.
        return path == null ? null : ListUtils.getArrayItem(path.getLatlngs(), 0);
    }

    private NaviLocation buildStartLocation() {
        // This reads the navigator's current path, while getRouteStartLatLng reads the common
        // data's path.
        NaviPath path = Navigator.getInstance().getCurrentPath();
        if (path == null) {
            return null;
        }
        NaviPoint[] naviPoints = path.points;
        // At least two points are needed, because the start bearing is taken from the first
        // segment.
        if (naviPoints == null || naviPoints.length < 2) {
            return null;
        }
        NaviPoint sp = naviPoints[0];
        NaviPoint ep = naviPoints[1];
        LatLng slatLng = sp.getLatLng();
        LatLng elatLng = ep.getLatLng();
        float bearing = computeBearing(slatLng, elatLng);
        NaviLocation naviLocation = new NaviLocation(slatLng.latitude, slatLng.longitude);
        naviLocation.bearing = bearing;
        // Match info with coord and link index 0 and isMatchRoute true mark the synthetic location
        // as sitting on the route start.
        naviLocation.matchInfo = new LocMatchInfo();
        naviLocation.matchInfo.coordIndex = 0;
        naviLocation.matchInfo.linkIndex = 0;
        naviLocation.isMatchRoute = true;
        return naviLocation;
    }

    private CameraPosition buildCameraPosition(NaviLocation naviLocation) {
        getWhiteboard().dispatch("unity_map_default_car_loc", naviLocation);
        boolean routeUp = getStateMachineAdapter().isRouteUp() || getStateMachineAdapter().isHeadUp();
        // Tilt and bearing apply only in route-up or head-up; north-up uses tilt 0 and bearing 0,
        // both at the default zoom.
        return new CameraPosition(naviLocation.getLatLng(), getAutoZoomLevel(), routeUp ? getViewOptions().getCameraTilt() : 0, routeUp ? naviLocation.bearing : ZERO_BEARING);
    }

    private void registerWhiteboardHandlers() {
        getWhiteboard().register("update_location_camera",
                new Whiteboard.MessageHandler() {
                    @Override
                    public Object handle(Object input) {
                        // Inputs that are not a CameraPosition are ignored.
                        if (input instanceof CameraPosition) {
                            onLocationCameraUpdate((CameraPosition) input);
                        }
                        return null;
                    }
                });
        getWhiteboard().register("show_cross",
                new Whiteboard.MessageHandler() {
                    @Override
                    public Object handle(Object input) {
                        // Manual operation or overview keeps the center as it is.
                        if (getStateMachineAdapter().isOperating()
                                || getStateMachineAdapter().isOverview()) {
                            // 人工操作 or 切全览，放弃移动地图中心点
                            return null;
                        }
                        // Depending on the business switch, either resets the center or refreshes
                        // it from the options; both move the map, since overview was excluded
                        // above.
                        if (!UIAbbr.getBusinessConfig().mt_navi_switch_exit_overview_animate_fix) {
                            resetMapCenter();
                        } else {
                            refreshOverlayOptions(!getStateMachineAdapter().isOverview() ? true : false);
                        }
                        return null;
                    }
                });
        getWhiteboard().register("reset_navi_map_center",
                new Whiteboard.MessageHandler() {
                    @Override
                    public Object handle(Object input) {
                        resetMapCenter();
                        return null;
                    }
                });
        getWhiteboard().register("get_bottom_height_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object input) {
                resetMapCenter();
                return null;
            }
        });
        getWhiteboard().register("reset_navi_zoom_level", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object input) {
                // Returns the camera to the last location camera, or to the default camera when
                // none was recorded.
                moveCameraImmediately(buildOverviewUpdate());
                return null;
            }
        });
        getWhiteboard().register("move_camera_to_route_start", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object input) {
                // Keeps zoom, bearing and tilt but centers on the first route point; a missing
                // route start makes buildCameraUpdate return null and nothing moves.
                CameraUpdate cameraUpdate = buildCameraUpdate(getRouteStartLatLng(), getCurrentZoom(), getCurrentBearing(), getTiltAngle());
                moveCameraImmediately(cameraUpdate);
                return null;
            }
        });
    }

    /**
     * 将相机移动到指定位置
     *
     * @return 是否成功
     */
    private boolean moveCamera(CameraUpdate cameraUpdate, long duration) {
        if (cameraUpdate == null) {
            return false;
        }
        try {
            // A zero or negative duration moves instantly and clears the animating flag.
            if (duration <= 0) {
                CameraPosition cameraPosition = cameraUpdate.getCameraPosition();
                setAnimating(false);
                // With the de-dup switch on, an instant move to the map's exact current position
                // is skipped.
                if (!UIAbbr.getBusinessConfig().mt_navi_map_element_de_dup || !cameraPosition.equals(getMtMap2().getCameraPosition())) {
                    getMtMap2().moveCamera(cameraUpdate);
                }
            } else {
                // Animated moves leave the animating flag as it was.
                getMtMap2().animateCamera(cameraUpdate, duration, null);
            }
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    /**
     * 将相机立即移动到指定位置
     *
     * @return 是否成功
     */
    private boolean moveCameraImmediately(CameraUpdate cameraUpdate) {
        return moveCamera(cameraUpdate, 0);
    }

    /**
     * 计算经纬度两点之间x,y轴距离(单位:米)
     */
    private Pair<Double, Double> computeDistanceVector(LatLng latLngA, LatLng latLngB) {
        if (latLngA != null && latLngB != null) {
            // Equirectangular approximation: the longitude difference is scaled by the cosine of
            // the mean latitude, so east-west distances shrink toward the poles.
            double cosv = Math.cos(toRadians((latLngA.latitude + latLngB.latitude) / 2));
            double dx = (6367000.0 * toRadians(latLngA.longitude - latLngB.longitude)) * cosv;
            double dy = (6367000.0 * toRadians(latLngA.latitude - latLngB.latitude));
            // The pair is ordered (north-south, east-west), which computeBearing reads as first
            // and second.
            return new Pair<>(dy, dx);
        }
        return null;
    }

    private void changeMapCenterSilently(boolean carOrientationUp, NaviViewOverlayOptions
            naviViewOverlayOptions, boolean moveMap) {
        // Silent means the destination-camera flag is false, so the center does not move when
        // there is no car location.
        changeMapCenter2(carOrientationUp, naviViewOverlayOptions, moveMap, false);
    }

    private void resetMapCenter() {
        // resetMapCenter and onOverlayOptionsChanged move the map to the new center;
        // refreshOverlayOptions lets the caller choose.
        updateCameraOptions(getViewOptions().getNaviViewOverlayOptions(), true);
    }

    private void onOverlayOptionsChanged(NaviViewOverlayOptions naviViewOptions) {
        updateCameraOptions(naviViewOptions, true);
    }

    private void refreshOverlayOptions(boolean moveMap) {
        updateCameraOptions(getViewOptions().getNaviViewOverlayOptions(), moveMap);
    }

    /**
     * 按全览状态同步相机倾角
     */
    private void syncCameraTilt() {
        StateMachineAdapter camera = getStateMachineAdapter();
        if (camera != null) {
            // Flattens tilt in overview and restores the stored tilt otherwise.
            resetCameraPosition(camera.isOverview());
        }
    }

    private boolean isAutoLevelEnabled() {
        // Whiteboard answers are reduced to their first element; no answer reads as false.
        return TypeUtil.toBoolean(ListUtils.getFirstElement(getWhiteboard().dispatch("get_auto_level_enable", null)));
    }

    private boolean isAutoLevelSwitchOn() {
        return TypeUtil.toBoolean(ListUtils.getFirstElement(getWhiteboard().dispatch("get_auto_level_switch", null)));
    }

    private CameraPosition buildAutoLevelPosition(CameraPosition cameraPosition, NaviLocation
            naviLocation) {
        float zoom = getAutoZoomLevel();
        // Only the zoom is taken from the whiteboard answer; target, tilt and bearing stay those
        // of the given position.
        CameraPosition autoLevelPosition = getWhiteboard().dispatchTyped("get_auto_level_camera_target_position", naviLocation, CameraPosition.class);
        if (autoLevelPosition != null) {
            zoom = autoLevelPosition.zoom;
        }
        return new CameraPosition(cameraPosition.target, zoom, cameraPosition.tilt, cameraPosition.bearing);
    }

    // 返回一个有效的图层边界
    private Rect computeOverviewPadding() {
        NaviViewOverlayOptions naviViewOverlayOptions = getViewOptions().getNaviViewOverlayOptions();
        // Padding set in the overlay options is used unchanged, without the ETA height added
        // below.
        Rect overviewPadding = naviViewOverlayOptions != null ? naviViewOverlayOptions.getOverviewPadding() : null;
        boolean eta = TypeUtil.toBoolean(ListUtils.getFirstElement(getWhiteboard().dispatch("get_eta_info_guide_visibility", null)));
        // When the ETA guide is visible its height is added to the default top padding.
        int extraHeight = eta ? (int) PhoneUtils.getDimension(R.dimen.mtnv_instruction_top_eta_info_open_height) : 0;
        if (overviewPadding == null) {
            overviewPadding = new Rect();
            // left
            overviewPadding.left = (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_over_view_region_left);
            // right
            overviewPadding.right = (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_over_view_region_right);
            // top
            overviewPadding.top = (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_cl_top_info_height)
                    + (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_cl_top_info_topExtra)
                    + (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_lane_line_height)
                    + (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_margin_lane_line)
                    - (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_over_view_polygon_top_offset)
                    + extraHeight;
            // bottom
            if (getStateMachineAdapter().isRecommending()) {
                // While recommending a route, the bottom padding reserves the recommend popup
                // height plus padding instead of the bottom bar height.
                overviewPadding.bottom = (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_recommend_route_popup_height)
                        + (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_over_view_padding);
            } else {
                int bottomHeight = TypeUtil.toInt(ListUtils.getFirstElement(getWhiteboard().dispatch("get_bottom_height", null)), 0);
                overviewPadding.bottom = bottomHeight
                        + (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_overview_height)
                        + (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_bottom_margin)
                        + (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_margin_over_view_top);
            }
        }
        // The returned Rect is never null, so buildOverviewCameraUpdate can read its sides
        // directly.
        return overviewPadding;
    }

    private CameraUpdate buildDefaultCameraUpdate() {
        // No location means no default camera, and callers then move nothing.
        NaviLocation naviLocation = getCurrentLocation();
        if (naviLocation == null) {
            return null;
        }
        CameraPosition cameraPosition = getWhiteboard().dispatchTyped("get_auto_level_camera_position", naviLocation, CameraPosition.class);
        if (cameraPosition == null) {
            // When the auto-level position query has no answer, the camera is built from the
            // location with the default zoom and the orientation-derived bearing.
            return buildCameraUpdate(naviLocation.getLatLng(), getAutoZoomLevel(), getTargetBearing(), getTiltAngle());
        }
        return CameraUpdateFactory.newCameraPosition(cameraPosition);
    }

    /**
     * 地图全览指令
     */
    @Nullable
    private CameraUpdate buildOverviewCameraUpdate() {
        List<LatLng> allLatlngs = new ArrayList<>();
        NaviPath startPath = Navigator.getInstance().getCurrentPath();
        // Returns null without a current path, and moveCamera then does nothing.
        if (startPath == null) {
            return null;
        }
        // Points from every route are pooled, so the bounds cover alternative routes as well as
        // the current one.
        for (NaviPath path : Navigator.getInstance().getCommonData().getRoutes()) {
            if (path == null) {
                continue;
            }
            // When the whole route is to be shown, each route is used in full; otherwise it is
            // trimmed to the part ahead of the car.
            List<LatLng> latlngs = buildOverviewPoints(!shouldUseOverviewRoute(), path.getLatlngs(), path);
            if (ListUtils.isListNotEmpty(latlngs)) {
                allLatlngs.addAll(latlngs);
            }
        }
        // 全览边距
        Rect padding = computeOverviewPadding();

        LatLngBounds latLngBounds = NaviViewUtils.computeBounds(allLatlngs);
        // The padding keeps the fitted bounds clear of the instruction panels on all four sides.
        CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, padding.left, padding.right, padding.top, padding.bottom);

        // In the debug environment the padding is sent to the padding debug overlay.
        if (MtNaviConst.isNaviSDKDebugEnv()) {
            getAgentManager().getWhiteboard().dispatch("msg_key_padding", new MapPaddingDebugAgent.PaddingHolder(padding.left, padding.top, padding.right, padding.bottom));
        }
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_10)) {
            getWhiteboard().dispatch("msg_key_change_overview_polyline", new LatLngPolygon(latLngBounds, true, padding));
        }
        return update;
    }

    private int getOverviewCoordIndex(NaviPath path) {
        // With the multi-route switch on, each route uses its own match index; otherwise every
        // route uses the car's single coord index.
        if (UIAbbr.getBusinessConfig().mt_navi_switch_overview_multi_route_coord_index) {
            return getCoordIndexFromRouteMatch(path);
        }
        return getLocationCoordIndex();
    }

    private int getCoordIndexFromRouteMatch(NaviPath path) {
        if (path == null) {
            return -1;
        }
        String routeId = path.routeId;
        if (TextUtils.isEmpty(routeId)) {
            return -1;
        }
        // Returns -1 for a missing route, empty route id, missing map or missing entry, which
        // leaves that route untrimmed.
        Map<String, LocMatchInfo> map = UIAbbr.getCommonData().getLocMatchInfos();
        if (map == null) {
            return -1;
        }
        LocMatchInfo info = map.get(routeId);
        if (info == null) {
            return -1;
        }
        return info.coordIndex;
    }

    private int getLocationCoordIndex() {
        NaviLocation location = Navigator.getInstance().getCommonData().getNaviLocation();
        // An absent or invalid location gives -1.
        if (location != null && location.isValid()) {
            return location.getCoordIndex();
        }
        return -1;
    }

    private List<LatLng> buildOverviewPoints(boolean currentOverview, LatLng[] latlngs, NaviPath
            path) {
        if (latlngs == null) {
            return null;
        }
        // Without remaining-route trimming the whole path is returned as a list.
        if (!currentOverview) {
            return ListUtils.arrayToList(latlngs);
        }
        List<LatLng> result = ListUtils.arrayToList(latlngs);
        int coordIndex = getOverviewCoordIndex(path);
        // An index outside the list, including -1, keeps the whole route and adds no extra points.
        if (coordIndex >= 0 && coordIndex < result.size()) {
            // Extra points are appended before trimming, so they sit at the tail and survive the
            // subList. Example: 100 points, index 40 and 2 extras give 102 points, then points 40
            // to 101, 62 in all.
            appendExtraPoints(result);
            result = ListUtils.subList(result, coordIndex, result.size());
        }
        return result;
    }

    /**
     * 追加全览额外点
     */
    private void appendExtraPoints(List<LatLng> mRemainLatLngs) {
        List<NaviPoint> remainOverviewExtraPointList = getViewOptions().getRemainOverviewExtraPointList();
        // Null entries in the configured extra-point list are skipped.
        for (int i = 0; i < ListUtils.listSize(remainOverviewExtraPointList); i++) {
            NaviPoint extraPoint = ListUtils.getListElement(remainOverviewExtraPointList, i);
            if (extraPoint != null) {
                mRemainLatLngs.add(ConvertUtils.toLatLng(extraPoint.getTbtLatLng()));
            }
        }
    }

    private boolean shouldUseOverviewRoute() {
        // The whole route is shown only when the remain-overview state is off and the common data
        // asks for it.
        return !getStateMachineAdapter().isOverviewRemain() && Navigator.getInstance().getCommonData().isShowWholeRoute();
    }

    private NaviLocation getCurrentLocation() {
        NaviLocation naviLocation = getViewData().getLocation();
        // The view data's location wins; the navigator's location is used only when it is null.
        return naviLocation == null ? Navigator.getInstance().getCommonData().getNaviLocation() : naviLocation;
    }

    private CameraUpdate buildOverviewUpdate() {
        CameraUpdate update = buildCameraUpdate(getCameraCenter(), getZoomLevel(), getLastRouteRotation(),
                getTiltAngle());
        // Falls back to the default camera when no location camera has been stored or its zoom or
        // bearing is NaN.
        return update == null ? buildDefaultCameraUpdate() : update;
    }

    private CameraUpdate buildCameraUpdate(LatLng center, float zoomLevel, float rotation, float tiltAngle) {
        // A null center or NaN zoom or rotation returns null, which moveCamera treats as nothing
        // to do.
        if (center == null || Float.isNaN(zoomLevel) || Float.isNaN(rotation)) {
            return null;
        }
        float bearing = computeCameraBearing(rotation);
        float nextTilt = 0f;
        // With the auto-level switch on, the given tilt is also stored in the tiltAngle field,
        // which resetCameraPosition uses later.
        if (isAutoLevelSwitchOn()) {
            nextTilt = (getStateMachineAdapter().isRouteUp() || getStateMachineAdapter().isHeadUp()) ? tiltAngle : nextTilt;
            this.tiltAngle = tiltAngle;
        } else if ((getStateMachineAdapter().isRouteUp() || getStateMachineAdapter().isHeadUp())) {
            // With the switch off, car-up modes use the configured camera tilt; north-up keeps 0.
            nextTilt = getViewOptions().getCameraTilt();
        }
        return CameraUpdateFactory.newCameraPosition(new CameraPosition(center, zoomLevel, nextTilt, bearing));
    }

    /**
     * 获取最近一次路线匹配的地图旋转角度
     */
    private float getLastRouteRotation() {
        if (isInDestGuidance()) {
            // In destination guidance a north-up map always gets rotation 0.
            if (!getStateMachineAdapter().isRouteUp()) {
                return ZERO_BEARING;
            }
            Object rotation = getWhiteboard().getData().get("last_match_route_map_rotation");
            if (rotation instanceof Float) {
                return (float) rotation;
            }
        }
        // Otherwise it is the bearing of the last accepted location camera, or NaN before the
        // first one.
        return cameraPosition == null ? Float.NaN : cameraPosition.bearing;
    }

    private float getCurrentBearing() {
        CameraPosition cameraPosition = getMtMap2().getCameraPosition();
        return cameraPosition == null ? Float.NaN : cameraPosition.bearing;
    }

    private float getCameraBearing() {
        // Returns the zoom recorded outside manual operation, falling back to zoomLevel while
        // lastZoomLevel is still NaN.
        return Float.isNaN(lastZoomLevel) ? getZoomLevel() : lastZoomLevel;
    }

    private float getTiltAngle() {
        return tiltAngle;
    }

    private float getZoomLevel() {
        return zoomLevel;
    }

    private LatLng getCameraCenter() {
        return cameraPosition == null ? null : cameraPosition.target;
    }

    private LatLng getCurrentCenter() {
        CameraPosition cameraPosition = getMtMap2().getCameraPosition();
        return cameraPosition == null ? null : cameraPosition.target;
    }

    private float getCurrentZoom() {
        CameraPosition cameraPosition = getMtMap2().getCameraPosition();
        return cameraPosition == null ? Float.NaN : cameraPosition.zoom;
    }

    /**
     * 带回调地以动画移动相机
     *
     * @return 是否成功
     */
    private boolean moveCameraWithCallback(CameraUpdate cameraUpdate, long duration,
                                           MTMap.CancelableCallback callback) {
        // A null update returns false before touching the map, so the callback never fires.
        if (cameraUpdate == null) {
            return false;
        }

        try {
            // Failures while starting the animation return false, and the callback is then not
            // guaranteed to run.
            getMtMap2().animateCamera(cameraUpdate, duration, callback);
        } catch (Throwable t) {
            return false;
        }
        return true;
    }
}
