/*
 * Draws an on-map compass around the navigation position. It has two markers: a composite marker
 * with four direction images placed on a circle and rotated against the camera bearing, and a
 * separate direction-line marker at the same point. Location updates, camera-change whiteboard
 * messages and forced refreshes all reach O0 through onLocationUpdate or E0. O0 turns the camera
 * bearing into a counter-clockwise angle and hands it to Q0 for the compass and N0 for the
 * direction line. The images and the composite canvas are cached in fields and dropped by D0, and
 * both markers are shown only outside overview while drGpsVisible holds.
 */
package com.meituan.sankuai.navisdk_ui.map.onself;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OverviewSnapshot;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.SafeUtil;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class NaviCompassAgent extends BaseNaviAgent {
    // 角度差异阈值，小于这个阈值忽略，默认是0.1度
    private static final double ANGLE_DIFF_THRESHOLD = 0.10000000149011612;
    private static final float ANGLE_DIFF_THRESHOLD_F = 0.1F;

    // 方位图标到中心的距离，单位dp
    private static final int COMPASS_SIZE = 45;
    /**
     * Radius used instead when EngineTypeHelper reports riding or walking mode.
     */
    private static final int COMPASS_SIZE_RIDE = 38;

    private Marker compassMarker;
    /**
     * Default direction-line icon built lazily by H0; D0 resets it to null so the next H0 call
     * reloads it.
     */
    private BitmapDescriptor directionLineIcon = null;
    private Marker directionLineMarker;
    private final Context context;
    private final MTMap map;

    /**
     * Direction images loaded lazily by A0 and cleared by D0; a null image is skipped by G0 and
     * ignored by K0.
     */
    private Bitmap northBitmap = null;
    private Bitmap southBitmap = null;
    private Bitmap eastBitmap = null;
    private Bitmap westBitmap = null;
    /**
     * Composite target created by F0 and erased and redrawn on each refresh rather than
     * reallocated; only clear recycles it.
     */
    private Bitmap compassBitmap;

    /**
     * Starts at -1 so that, for bearings in 0..360 which O0 maps into 0..360, the first angle
     * differs by at least 1 degree and passes Q0's threshold.
     */
    private double lastCompassBearing = -1.0;
    private double lastLineBearing;
    private BitmapDescriptor customCompassIcon;
    /**
     * Car position supplied over the whiteboard; O0 prefers it over the located position while
     * isAnimating is true.
     */
    private LatLng carLatLng = null;
    /**
     * Largest width and height among the four images, measured once by B0; D0 does not reset it,
     * so it keeps the first measured size.
     */
    private Point canvasSize;
    private boolean isAnimating=false;
    /**
     * Set from the update_loc_marker_on_dr_gps message; false keeps both markers hidden regardless
     * of overview state.
     */
    private boolean drGpsVisible=true;//当前dr状态

    private final StateMachineAdapter.OnOverViewChangeListener overviewListener = new StateMachineAdapter.OnOverViewChangeListener() {
        @Override
        public void onOverviewChanged(OverviewSnapshot snapshot) {
            // Uses the snapshot's route visibility here, whereas L0 asks the state machine's
            // isOverview; both are combined with drGpsVisible.
            P0(!snapshot.getRouteVisible()&&drGpsVisible);
        }
    };

    public NaviCompassAgent(AgentManager agentManager) {
        super(agentManager);

        this.context = this.getContext3();
        this.map = this.getMtMap2();

        // Removed again in onDestroy.
        getStateMachineAdapter().addOverviewListener(overviewListener);

        // A refresh request redraws without forcing, so Q0 rebuilds the icon only if the angle
        // moved past the threshold or the marker is missing.
        getWhiteboard().register("refresh_onself_status", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object value) {
                E0(false);
                return null;
            }
        });
        // Camera moves go through M0, which only redraws when a business switch is on and the
        // state machine reports it is operating.
        getWhiteboard().register("camera_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object value) {
                M0();
                return null;
            }
        });
        getWhiteboard().register("camera_change_finish", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object value) {
                M0();
                return null;
            }
        });

        getWhiteboard().register("unity_map_default_car_loc", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object value) {
                // Stored for O0, which only consults it while isAnimating is true.
                carLatLng = TypeUtil.castOrNull(value, NaviLocation.class).getLatLng();
                return null;
            }
        });

        getWhiteboard().register("unity_map_is_animating", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object value) {
                // Non-Boolean values are ignored and leave the previous flag.
                if(value instanceof Boolean)
                    isAnimating=(boolean)value;
                return null;
            }
        });

        getWhiteboard().register("update_loc_marker_on_dr_gps", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object value) {
                boolean drMode=(boolean)value;
                // True hides both markers at once; false restores them only when not in overview.
                if (drMode){
                    drGpsVisible=false;
                    P0(false);
                }else {
                    drGpsVisible=true;
                    P0(!getStateMachineAdapter().isOverview()&&drGpsVisible);
                }
                return null;
            }
        });
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible, boolean isFocused) {
        // Dropping the cached images first makes F0 and H0 reload them, and the forced E0 rebuilds
        // both icons even if the bearing has not changed.
        D0();
        E0(true);
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions newViewOptions, NaviViewOptions oldViewOptions) {
        super.onViewOptionsChanged(newViewOptions, oldViewOptions);
        // Both old and new overlay options are required; if either is missing, the current icon is
        // left untouched.
        if (newViewOptions == null || newViewOptions.getNaviViewOverlayOptions() == null || oldViewOptions == null || oldViewOptions.getNaviViewOverlayOptions() == null) {
            return;
        }

        Bitmap newBitmap = BitmapUtils.checkRecycled(newViewOptions.getNaviViewOverlayOptions().getCompassBitmap());
        Bitmap oldBitmap = BitmapUtils.checkRecycled(oldViewOptions.getNaviViewOverlayOptions().getCompassBitmap());

        // Compared by reference after BitmapUtils.checkRecycled; the same instance on both sides,
        // including two nulls, counts as no change.
        if (oldBitmap == newBitmap) {
            return;
        }

        // A non-null custom icon replaces the direction-line icon in H0 and makes Q0 destroy the
        // composite compass marker; null restores the built-in images.
        customCompassIcon = newBitmap == null ? null : BitmapDescriptorFactory.fromBitmap(newBitmap);
        D0();
        E0(true);
    }

    @Override
    public void onLocationUpdate(NaviLocation naviLocation) {
        if (naviLocation == null) {
            return;
        }

        if (this.map == null) {
            return;
        }
        final CameraPosition cameraPosition = this.map.getCameraPosition();
        if (cameraPosition == null) {
            return;
        }

        final LatLng position = naviLocation.getLatLng();
        if (position == null) {
            return;
        }

        // Not forced, so the direction-line icon is kept and the compass image is rebuilt only
        // when the angle changes past the threshold.
        this.O0(position, cameraPosition.bearing, false);
    }

    /**
     * Sets visibility of both markers without rebuilding anything; null markers are skipped.
     */
    private void P0(boolean visible){
        if (compassMarker != null) {
            compassMarker.setVisible(visible);
        }
        if (directionLineMarker != null) {
            directionLineMarker.setVisible(visible);
        }
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        clear();
    }

    @Override
    public void onReroute() {
        super.onReroute();
    }

    /**
     * Markers are released through MarkerUtils, and its return value replaces each field; only
     * compassBitmap, the one F0 allocates, is recycled, while the direction images stay cached.
     */
    private void clear() {
        this.compassMarker = MarkerUtils.destroyMarker(compassMarker);
        this.directionLineMarker = MarkerUtils.destroyMarker(directionLineMarker);
        if (this.compassBitmap != null) {
            this.compassBitmap.recycle();
            this.compassBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        //退出
        getStateMachineAdapter().removeOverviewListener(overviewListener);
    }

    /**
     * Loads each missing direction image, picking the riding/walking variant by the current mode
     * and resolving the name through MNStyleManager.getNightImageName; loaded images are kept, so
     * a mode change takes effect only after D0.
     */
    private void A0() {
        if (this.northBitmap == null) {
            this.northBitmap = BitmapUtils.loadBitmap(NaviInit.getContext(), MNStyleManager.getNightImageName(
                    EngineTypeHelper.isRidingWalkingMode(this) ? "mtnv_mt_loc_ride_north" : "mtnv_mt_loc_north"));
        }
        if (this.southBitmap == null) {
            this.southBitmap = BitmapUtils.loadBitmap(NaviInit.getContext(),MNStyleManager.getNightImageName((EngineTypeHelper.isRidingWalkingMode(this) ? "mtnv_mt_loc_ride_sorth_black" : "mtnv_mt_loc_sorth_black")));
        }
        if (this.eastBitmap == null) {
            this.eastBitmap = BitmapUtils.loadBitmap(NaviInit.getContext(),MNStyleManager.getNightImageName((EngineTypeHelper.isRidingWalkingMode(this) ? "mtnv_mt_loc_ride_east_black" : "mtnv_mt_loc_east_black")));
        }
        if (this.westBitmap == null) {
            this.westBitmap = BitmapUtils.loadBitmap(NaviInit.getContext(),MNStyleManager.getNightImageName((EngineTypeHelper.isRidingWalkingMode(this) ? "mtnv_mt_loc_ride_west_black" : "mtnv_mt_loc_west_black")));
        }
    }

    /**
     * Computed once; later calls return at once even after D0 reloads the images.
     */
    private void B0() {
        if (this.canvasSize != null) {
            return;
        }

        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(this.northBitmap);
        bitmaps.add(this.southBitmap);
        bitmaps.add(this.eastBitmap);
        bitmaps.add(this.westBitmap);
        this.canvasSize = this.K0(bitmaps);
    }

    /**
     * Clears a bitmap to fully transparent pixels; immutable bitmaps, on which eraseColor would
     * throw, are left as they are.
     */
    private void C0(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (!bitmap.isMutable()) {
            return;
        }
        bitmap.eraseColor(0);
    }

    /**
     * compassBitmap is erased and dropped without recycle, so F0 allocates a fresh one next time,
     * and directionLineIcon is dropped so H0 reloads it.
     */
    private void D0() {
        //清除四个方向的bitmap,用于下次刷新
        this.directionLineIcon = null;

        C0(northBitmap);
        this.northBitmap = null;
        C0(southBitmap);
        this.southBitmap = null;
        C0(eastBitmap);
        this.eastBitmap = null;
        C0(westBitmap);
        this.westBitmap = null;

        C0(compassBitmap);
        this.compassBitmap = null;
    }

    /**
     * Redraws from the navigator's current location rather than from an incoming update, and does
     * nothing unless navigation is active; the camera target must be non-null even though only the
     * bearing is used.
     */
    private void E0(boolean forceRefresh) {
        final ICommonData commonData = Navigator.getInstance().getCommonData();
        if (commonData == null || !commonData.isNavigating()) {
            return;
        }

        NaviLocation naviLocation = commonData.getNaviLocation();
        if (naviLocation == null) {
            return;
        }

        final LatLng position = naviLocation.getLatLng();

        final CameraPosition cameraPosition = this.map.getCameraPosition();
        if (cameraPosition == null || cameraPosition.target == null) {
            return;
        }

        this.O0(position, cameraPosition.bearing, forceRefresh);
    }

    /**
     * Builds the composite compass for one angle. It makes sure the images and canvas size exist,
     * reuses or allocates the ARGB_8888 target, then draws each direction at its offset from the
     * centre. Example: 45 dp at 2x density gives sourceSize 90 px and pointSize 180, so with a
     * largest image of 40x40 the target is 220x220.
     */
    private Bitmap F0(double carBearing) {
        boolean isRide = EngineTypeHelper.isRidingWalkingMode(this);

        A0();
        B0();

        final int sourceSize = PhoneUtils.dp2px(this.context, isRide ? COMPASS_SIZE_RIDE : COMPASS_SIZE);
        final int pointSize = sourceSize * 2;

        Bitmap resultBitmap = this.compassBitmap;
        if (resultBitmap == null) {
            resultBitmap = Bitmap.createBitmap(this.canvasSize.x + pointSize, this.canvasSize.y + pointSize, Bitmap.Config.ARGB_8888);
            this.compassBitmap = resultBitmap;
        } else {
            // The reused bitmap is erased so the previous frame's images do not remain under the
            // new ones.
            C0(resultBitmap);
        }

        final Canvas canvas = new Canvas(resultBitmap);
        this.G0(canvas, this.northBitmap, this.J0("north", carBearing, sourceSize));
        this.G0(canvas, this.southBitmap, this.J0("south", carBearing, sourceSize));
        this.G0(canvas, this.eastBitmap, this.J0("east", carBearing, sourceSize));
        this.G0(canvas, this.westBitmap, this.J0("west", carBearing, sourceSize));

        return resultBitmap;
    }

    /**
     * Draws the bitmap centred on the canvas centre shifted by point; with a 220x220 canvas, a
     * 40x40 image and point (0,-90), the top-left lands at (90,0).
     */
    private void G0(Canvas canvas, Bitmap bitmap, Point point) {
        if (canvas == null) {
            return;
        }
        if (bitmap == null) {
            return;
        }

        if (point == null) {
            return;
        }

        canvas.drawBitmap(bitmap, point.x + canvas.getWidth() / 2 - bitmap.getWidth() / 2, point.y + canvas.getHeight() / 2 - bitmap.getHeight() / 2, null);
    }

    /**
     * A custom icon, when set, is used for the direction line as it is; otherwise the default line
     * image is loaded once and cached until D0.
     */
    private BitmapDescriptor H0() {
        if (this.customCompassIcon != null) {
            return this.customCompassIcon;
        }

        if (this.directionLineIcon == null) {
            this.directionLineIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadBitmap(NaviInit.getContext(), MNStyleManager.getNightImageName(EngineTypeHelper.isRidingWalkingMode(this) ? "mtnv_ride_icon_direction_line" : "mtnv_icon_direction_line")));
        }
        return this.directionLineIcon;
    }

    /**
     * Returns null when a custom icon exists, which Q0 treats as nothing to draw; otherwise it
     * wraps a freshly redrawn composite.
     */
    private BitmapDescriptor I0(float bearing){
        if (this.customCompassIcon != null) {
            return null;
        }

        return BitmapDescriptorFactory.fromBitmap(this.F0(bearing));
    }

    /**
     * Places a direction image on a circle of radiusLength pixels in screen coordinates, where y
     * grows downward, rotated by angle degrees. At angle 0 north is (0,-r), east (r,0), south
     * (0,r) and west (-r,0); at angle 90 north moves to (r,0) and east to (0,r). Casts truncate
     * toward zero, and an unknown type yields null, which G0 skips.
     */
    private Point J0(String type, double angle, int radiusLength) {
        final double radian = angle / 180.0 * 3.141592653589793;
        switch (type) {
            case "north": {
                return new Point((int) (radiusLength * Math.sin(radian)), -(int) (radiusLength * Math.cos(radian)));
            }
            case "west": {
                return new Point((int) (-(radiusLength * Math.cos(radian))), -(int) (radiusLength * Math.sin(radian)));
            }
            case "south": {
                return new Point(-(int) (radiusLength * Math.sin(radian)), (int) (radiusLength * Math.cos(radian)));
            }
            case "east": {
                return new Point((int) (radiusLength * Math.cos(radian)), (int) (radiusLength * Math.sin(radian)));
            }
        }
        return null;
    }

    /**
     * Null entries are skipped; an empty or all-null list gives (0,0).
     */
    private Point K0(List<Bitmap> list) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int index = 0; index < ListUtils.listSize(list); ++index) {
            Bitmap bitmap = ListUtils.getListElement(list, index);
            if (bitmap != null) {
                maxWidth = Math.max(bitmap.getWidth(), maxWidth);
                maxHeight = Math.max(bitmap.getHeight(), maxHeight);
            }
        }
        return new Point(maxWidth, maxHeight);
    }

    /**
     * Visibility rule shared by both markers: not in overview and drGpsVisible true.
     */
    private boolean L0() {
        return !getStateMachineAdapter().isOverview() && drGpsVisible;
    }

    /**
     * Camera-driven redraw path; both gates must pass, and it never forces an icon rebuild.
     */
    private void M0() {
        if (!UIAbbr.getBusinessConfig().mt_navi_switch_location_marker_compass_raise_freq) {
            return;
        }

        if (!getStateMachineAdapter().isOperating()) {
            return;
        }

        E0(false);
    }

    /**
     * Creates the direction-line marker on the first call with the current icon and rotation.
     * Later calls swap the icon only when forced. With the de-dup switch on, rotation updates only
     * on a change above 0.1 degree and position only when it differs. Visibility is reapplied on
     * every call.
     */
    private void N0(LatLng latLng, float angle, boolean ignoreAngleDiff) {
        //显示指向车的箭头
        if (this.map == null) {
            // Reported to statistics instead of thrown; nothing is drawn.
            Statistic.newEntity().monitor(NaviCompassAgent.class, "setCompassBg", "mtMap is null");
            return;
        }

        if (this.directionLineMarker == null) {
            MarkerOptions directionLineMarkerOptions = new MarkerOptions().icon(this.H0()).anchor(0.5f, 0.5f).zIndex(UiConstants.MarkerIndex.zIndexTopBase).rotateAngle(angle).position(latLng).clickable(false).flat(false)
                    .allowOverlap(true);
            this.directionLineMarker = this.map.addMarker(directionLineMarkerOptions);
            // Seeds the de-dup comparison with the creation angle.
            lastLineBearing=angle;
        } else {
            if (ignoreAngleDiff) {
                this.directionLineMarker.setIcon(this.H0());
            }
            // With de-dup off every call rotates; with it on, a change from 10.0 to 10.05 is
            // skipped, while 10.0 to 10.2 rotates and updates lastLineBearing.
            if (!UIAbbr.getBusinessConfig().mt_navi_map_element_de_dup||Math.abs(angle - lastLineBearing) > ANGLE_DIFF_THRESHOLD_F) {
                this.directionLineMarker.setRotateAngle(angle);
                lastLineBearing=angle;
            }
            if (!UIAbbr.getBusinessConfig().mt_navi_map_element_de_dup||latLng != null && !SafeUtil.safeEquals(latLng, this.directionLineMarker.getPosition())) {
                this.directionLineMarker.setPosition(latLng);
            }
        }

        if (this.directionLineMarker != null) {
            this.directionLineMarker.setVisible(this.L0());
        }
    }

    /**
     * Example: camera bearing 90 gives (360-90)%360 = 270, and bearing 0 gives 0 rather than 360.
     * The compass is updated before the direction line, and both use the same position.
     */
    private void O0(LatLng latLng, float carBearing, boolean ignoreAngleDiff) {
        //逆时针偏转角, 默认0表示指向北
        final float compassDegree = (360.0f - carBearing) % 360.0f;
        // While the car is animating, the whiteboard-supplied car position keeps both markers with
        // the drawn car instead of the raw fix.
        final LatLng position=isAnimating&&carLatLng!=null?carLatLng:latLng;
        Q0(position, compassDegree, ignoreAngleDiff);
        N0(position, compassDegree, ignoreAngleDiff);
    }

    /**
     * Keeps the composite compass marker in step with angle and position; a custom icon removes
     * the marker entirely, because N0 then carries that icon.
     */
    private void Q0(LatLng position, float angle, boolean refreshIcon) {
        if (this.customCompassIcon != null) {
            this.compassMarker = MarkerUtils.destroyMarker(this.compassMarker);
            return;
        }

        if (position == null) {
            return;
        }

        //当前可见且角度变化超过阈值或指南针Marker为空，或强制刷新，则需要刷新
        boolean needRefresh = (Math.abs(angle - lastCompassBearing) > ANGLE_DIFF_THRESHOLD || this.compassMarker == null) && L0() || refreshIcon;
        if (needRefresh) {
            final BitmapDescriptor descriptorBitmap=this.I0(angle);
            if(descriptorBitmap == null) {
                return;
            }
            // Recorded only once a drawable icon exists, so a rebuild that returned early is tried
            // again on the next call.
            lastCompassBearing = angle;

            // Updating an existing marker does not reapply L0; its visibility changes only through
            // P0.
            if (this.compassMarker != null) {
                this.compassMarker.setIcon(descriptorBitmap);
                this.compassMarker.setPosition(position);
            } else {
                final MarkerOptions compassMarkerOptions = new MarkerOptions().icon(descriptorBitmap).anchor(0.5f, 0.5f).zIndex(UiConstants.MarkerIndex.zIndexTopBase).flat(false)
                        .allowOverlap(true).clickable(false).position(position);
                this.compassMarker = this.map.addMarker(compassMarkerOptions);
                if (this.compassMarker != null) {
                    this.compassMarker.setVisible(this.L0());
                }
            }
        } else if (this.compassMarker != null && (!UIAbbr.getBusinessConfig().mt_navi_map_element_de_dup || !SafeUtil.safeEquals(position, this.compassMarker.getPosition()))) {
            // Position-only path when no rebuild is needed; with de-dup on, an unchanged position
            // is not set again.
            this.compassMarker.setPosition(position);
        }
    }
}
