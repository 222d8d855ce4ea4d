/*
 * Holds the map's UI settings (gesture flags, zoom buttons, compass, logo and scale) and applies
 * them to views once those views exist. Each setter stores its value in a field, and if the
 * matching view is already bound it also applies the value at once. initialize binds the views and
 * then replays the stored zoom and compass settings through applyCurrentSettings, so values set
 * earlier are kept. Logo and scale calls are forwarded to a LogoScaleManager. The compass is a
 * screen UI item that this class creates, rotates on map changes and removes. As a listener it
 * passes camera events to the logo manager, and a tap on the compass resets bearing and tilt.
 */
package com.sankuai.meituan.mapsdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.core.interfaces.OnMapChangedListener;
import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.core.utils.UIUtil;
import com.sankuai.meituan.mapsdk.core.widgets.ILogoScaleManager;
import com.sankuai.meituan.mapsdk.core.widgets.LogoScaleManager;
import com.sankuai.meituan.mapsdk.core.widgets.ScreenUI;
import com.sankuai.meituan.mapsdk.core.widgets.ScreenUIManager;
import com.sankuai.meituan.mapsdk.core.widgets.SingleImageScreenUI;
import com.sankuai.meituan.mapsdk.core.widgets.ZoomControlView;
import com.sankuai.meituan.mapsdk.mapcore.MTMapServiceCenter;
import com.sankuai.meituan.mapsdk.mapcore.utils.ThreadUtil;
import com.sankuai.meituan.mapsdk.maps.CameraMapGestureType;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.OnCameraChangeExtraListener2;
import com.sankuai.meituan.mapsdk.maps.interfaces.IUiSettings;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.mtmapadapter.R;

/**
 * {@link IUiSettings} 的实现类。
 */
public class UiSettingsImpl extends OnCameraChangeExtraListener2
        implements IUiSettings,
        ZoomControlView.OnZoomListener,
        OnMapChangedListener,
        ScreenUIManager.OnScreenUIClickedListener,
        MTMap.OnMapLoadedListener {

    /**
     * Sets the master flag plus the scale and tilt flags only; scroll, rotate, pitch and tracking
     * keep their values, unlike setAllGesturesEnabled.
     */
    public void setGesturesEnabled(boolean enabled) {
        gestureSwitcher.enabled = enabled;
        setScaleEnabled(enabled);
        setTiltEnabled(enabled);
    }

    /**
     * Holds one flag per gesture, all on by default. It is an inner class so that setAllEnabled
     * can route tracking through the outer setTrackingEnabled, and its private constructor means
     * only UiSettingsImpl creates it.
     */
    public class GestureSwitcher {
        public boolean enabled = true;
        public boolean scrollEnabled = true;
        public boolean rotateEnabled = true;
        public boolean scaleEnabled = true;
        public boolean pitchEnabled = true;
        public boolean tiltEnabled = true;
        public boolean trackingEnabled = true;

        private GestureSwitcher() {
        }

        /**
         * 一次性统一设置
         */
        public void setAllEnabled(boolean setter) {
            enabled = setter;
            scrollEnabled = setter;
            rotateEnabled = setter;
            pitchEnabled = setter;
            scaleEnabled = setter;
            tiltEnabled = setter;
            // Tracking goes through the outer method so the gesture controller is updated as well
            // as the flag.
            setTrackingEnabled(setter);
        }

        /**
         * 判断是否全部打开
         */
        public boolean isAllEnabled() {
            // True only when all seven flags are true; for example, one
            // setScrollGesturesEnabled(false) makes it false.
            return enabled && scrollEnabled && rotateEnabled && scaleEnabled && pitchEnabled && tiltEnabled && trackingEnabled;
        }
    }

    /**
     * Volatile, so a value written on one thread is seen by isZoomGesturesEnabled reads on
     * another.
     */
    public volatile boolean zoomGesturesEnabled = true;
    /**
     * 这里的2为默认值
     */
    public int zoomPosition = 2;
    public boolean zoomEnabled = true;
    /**
     * 提供更细颗粒度的手势控制
     */
    public final GestureSwitcher gestureSwitcher;
    @NonNull
    public final MapImpl map;
    /**
     * Bound by bindViews during initialize and null before then, which is why setters check it
     * before applying layout.
     */
    public LinearLayout zoomContainer;
    public ZoomControlView zoomControl;

    /**
     * Bottom-end placement, used until setZoomPosition or setZoomGravity changes zoomGravity.
     */
    public static final int DEFAULT_ZOOM_GRAVITY = Gravity.END | Gravity.BOTTOM;

    // 左，上，右，下
    public static final int[] DEFAULT_ZOOM_MARGINS = new int[]{
            UIUtil.dpToPx(9.0F), UIUtil.dpToPx(9.0F), UIUtil.dpToPx(9.0F), UIUtil.dpToPx(9.0F)
    };

    /**
     * Receives every logo and scale call; created in the constructor, so it can be used before
     * initialize.
     */
    public ILogoScaleManager logoScaleManager;

    // zoom
    public int zoomGravity;
    /**
     * Four entries in left, top, right, bottom order; setZoomControlsMargins overwrites them in
     * place.
     */
    public int[] zoomMargins;

    //------------指南针-----------------------------
    public boolean compassEnabled = false;
    public static final int[] DEFAULT_COMPASS_MARGINS = new int[]{
            UIUtil.dpToPx(9.0F), UIUtil.dpToPx(9.0F), UIUtil.dpToPx(9.0F), UIUtil.dpToPx(9.0F)
    };
    public static final int DEFAULT_COMPASS_GRAVITY = Gravity.TOP | Gravity.START;

    public int compassGravity;
    public int[] compassMargins;
    /**
     * Non-null only while the compass is enabled; disabling removes the view and sets this back to
     * null.
     */
    public SingleImageScreenUI compassView;
    /**
     * Filled by loadCompassBitmap and kept after the compass is removed, so enabling it again does
     * not decode the resource again.
     */
    public Bitmap compassBitmap;

    public UiSettingsImpl(@NonNull MapImpl map) {
        this.map = map;
        gestureSwitcher = new GestureSwitcher();
        zoomGravity = DEFAULT_ZOOM_GRAVITY;
        // The static defaults are cloned so that writing margins on one instance cannot change the
        // shared arrays or another map's margins.
        zoomMargins = DEFAULT_ZOOM_MARGINS.clone();
        zoomEnabled = true;
        compassGravity = DEFAULT_COMPASS_GRAVITY;
        compassMargins = DEFAULT_COMPASS_MARGINS.clone();
        compassEnabled = false;
        logoScaleManager = new LogoScaleManager(map);
    }

    /**
     * Decodes the icon on first use and returns the cached bitmap on every later call.
     */
    private Bitmap loadCompassBitmap() {
        if (compassBitmap != null) {
            return compassBitmap;
        }

        compassBitmap = BitmapFactory
                .decodeResource(MTMapServiceCenter.getContext().getResources(), R.drawable.mtmapsdk_compass_icon);
        return compassBitmap;
    }

    /**
     * The view's layout params must already be FrameLayout.LayoutParams, or the cast throws.
     * setLayoutParams is called again so that the changed values are laid out.
     */
    private void applyLayoutParams(View view, int[] margins, int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.gravity = gravity;
        lp.leftMargin = margins[0];
        lp.topMargin = margins[1];
        lp.rightMargin = margins[2];
        lp.bottomMargin = margins[3];
        view.setLayoutParams(lp);
    }

    /**
     * Replays values that setters may have stored before the views existed; a stored true for the
     * compass builds it here if it does not exist yet.
     */
    private void applyCurrentSettings() {
        setZoomControlsEnabled(zoomEnabled);
        applyLayoutParams(zoomContainer, zoomMargins, zoomGravity);
        logoScaleManager.refreshLayout();
        setCompassEnabled(compassEnabled);
    }

    private void updateCompass(@NonNull CameraPosition cameraPosition) {
        // Returns quietly when the compass is off, including when it is turned off between posting
        // the main-thread update and running it.
        if (compassView == null) {
            return;
        }
        compassView.setRotation(cameraPosition.bearing);
        compassView.invalidate();
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
        logoScaleManager.setLogoEnabled(enabled);
    }

    public void setZoomPosition(int position) {
        // 1 为右侧居中，其余为右下角
        zoomPosition = position;
        // Example: 1 gives END|CENTER_VERTICAL, while the default 2 or any other value gives
        // END|BOTTOM.
        setZoomGravity((position == 1) ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.END | Gravity.BOTTOM);
    }

    @Override
    public void setCompassGravity(int position) {
        // Stored even with no compass view, so a later setCompassEnabled(true) places the compass
        // with this gravity.
        compassGravity = position;
        if (compassView != null) {
            compassView.setPosition(compassMargins, position);
        }
    }

    @Override
    public void setLogoPosition(int position) {
        logoScaleManager.setLogoPosition(position);
    }

    public void setScalePosition(int position) {
        logoScaleManager.setScalePosition(position);
    }

    public void setScaleMode(int mode) {
        logoScaleManager.setScaleMode(mode);
    }

    /**
     * Declared for the interface but does nothing; zoom margins take effect through
     * setZoomControlsMargins or setZoomControlMargins.
     */
    @Deprecated
    @Override
    public void setZoomMargins(int left, int top, int right, int bottom) {
    }

    public void setLogoMargins(int left, int top, int right, int bottom, int gravity) {
        logoScaleManager.setLogoMargins(left, top, right, bottom, gravity);
    }

    public void setZoomControlsMargins(int left, int top, int right, int bottom) {
        zoomMargins[0] = left;
        zoomMargins[1] = top;
        zoomMargins[2] = right;
        zoomMargins[3] = bottom;

        // Before bindViews the margins are only stored, and applyCurrentSettings applies them
        // during initialize.
        if (zoomContainer != null) {
            applyLayoutParams(zoomContainer, zoomMargins, zoomGravity);
        }
    }

    @Override
    public void setScaleMargins(int left, int top, int right, int bottom, int gravity) {
        logoScaleManager.setScaleMargins(left, top, right, bottom, gravity);
    }

    @Override
    public void setCompassMargins(int left, int top, int right, int bottom) {
        compassMargins[0] = left;
        compassMargins[1] = top;
        compassMargins[2] = right;
        compassMargins[3] = bottom;

        // Without a compass view the margins wait for setCompassEnabled(true), which passes them
        // to the new view.
        if (compassView != null) {
            compassView.setPosition(compassMargins, compassGravity);
        }
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        zoomEnabled = enabled;
        if (zoomControl != null) {
            zoomControl.setEnabled(enabled);
        }
    }

    @Override
    public void setScaleControlsEnabled(boolean enabled) {
        logoScaleManager.setScaleControlsEnabled(enabled);
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        gestureSwitcher.scrollEnabled = enabled;
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        gestureSwitcher.rotateEnabled = enabled;
    }

    @Override
    public void setOverlookGesturesEnabled(boolean enabled) {
        gestureSwitcher.pitchEnabled = enabled;
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;

        // Builds the compass only when none exists, so true with an existing compass changes
        // nothing. Disabling removes and nulls the view, and the next enable builds a fresh one.
        if (enabled && compassView == null) {
            compassView = new SingleImageScreenUI(map.getScreenUIManager());
            // A centred anchor makes the icon turn about its middle when it is rotated by the
            // bearing.
            compassView.setAnchor(0.5f, 0.5f);
            // Starts at the current bearing instead of waiting for the next map change; a null
            // camera position leaves the view's default rotation.
            CameraPosition cameraPosition = map.getCameraPosition();
            if (cameraPosition != null) {
                compassView.setRotation(cameraPosition.bearing);
            }
            compassView.setRotateMode(1);
            compassView.setPosition(compassMargins, compassGravity);
            compassView.setBitmap(loadCompassBitmap());
            // Clicks come back to onScreenUIClicked, which compares the clicked item with this
            // view.
            compassView.setOnClickListener(this);
        } else if (!enabled) {
            if (compassView != null) {
                compassView.remove();
                compassView = null;
            }
        }
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        gestureSwitcher.setAllEnabled(enabled);
    }

    @Override
    public boolean isScaleControlsEnabled() {
        return logoScaleManager.isScaleControlsEnabled();
    }

    @Override
    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    @Override
    @Deprecated
    public boolean isDoubleTapEnabled() {
        // Always false; the matching setter does nothing.
        return false;
    }

    @Override
    public boolean isZoomControlsEnabled() {
        return zoomEnabled;
    }

    @Override
    public boolean isAllGesturesEnabled() {
        return gestureSwitcher.isAllEnabled();
    }

    @Deprecated
    @Override
    public void setZoomControlsPosition(int position) {
    }

    @Override
    public boolean isLogoEnabled() {
        return logoScaleManager.isLogoEnabled();
    }

    public boolean isGesturesEnabled() {
        return gestureSwitcher.enabled;
    }

    @Override
    public boolean isOverlookGesturesEnabled() {
        return gestureSwitcher.pitchEnabled;
    }

    @Override
    public int getLogoPosition() {
        return logoScaleManager.getLogoPosition();
    }

    public int getZoomPosition() {
        return zoomPosition;
    }

    @Override
    public boolean isRotateGesturesEnabled() {
        return gestureSwitcher.rotateEnabled;
    }

    @Override
    public boolean isScrollGesturesEnabled() {
        return gestureSwitcher.scrollEnabled;
    }

    @Override
    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public boolean isTrackingEnabled() {
        return gestureSwitcher.trackingEnabled;
    }

    public boolean isTiltEnabled() {
        return gestureSwitcher.tiltEnabled;
    }

    public boolean isScaleEnabled() {
        return gestureSwitcher.scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        gestureSwitcher.scaleEnabled = enabled;
    }

    public void setTiltEnabled(boolean enabled) {
        gestureSwitcher.tiltEnabled = enabled;
    }

    @Deprecated
    @Override
    public void setDoubleTapEnabled(boolean enabled) {
    }

    /**
     * findViewById returns null for an id missing from the layout. initialize uses both views
     * without checks, so the layout must contain map_zoom_container and map_zoom.
     */
    public void bindViews(@NonNull MapViewImpl container) {
        zoomContainer = container.findViewById(R.id.map_zoom_container);
        zoomControl = container.findViewById(R.id.map_zoom);
    }

    /**
     * The views are bound first because setting the zoom listener and applyCurrentSettings both
     * read the bound fields.
     */
    public void initialize() {
        bindViews(map.getMapView());
        logoScaleManager.initialize();
        zoomControl.setOnZoomListener(this);
        applyCurrentSettings();
    }

    /**
     * Destroys the logo manager; the field keeps that instance and nothing here creates a new one.
     */
    public void releaseLogoManager() {
        logoScaleManager.destroy();
    }

    /**
     * Uses zoomContainer without a null check, so initialize must have bound the views first.
     */
    public void invalidateLayout() {
        applyLayoutParams(zoomContainer, zoomMargins, zoomGravity);
        logoScaleManager.invalidate();
    }

    public void handleSizeChanged(int w, int h, int oldW, int oldH) {
        if (compassView != null) {
            compassView.invalidate();
        }

        // The compass is only redrawn, while the logo manager receives both the old and new sizes.
        logoScaleManager.onSizeChanged(w, h, oldW, oldH);
    }

    @Override
    public void onMapChanged(final int reason, final CameraPosition cameraPosition) {
        logoScaleManager.onMapChanged(reason, cameraPosition);
        // 仅在这两类变化时刷新指南针
        if (reason == 5 || reason == 4) {
            // The compass update touches a view, so it is posted to the main thread; the final
            // cameraPosition is captured by the runnable.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateCompass(cameraPosition);
                }
            });
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition,
                               boolean isGesture,
                               CameraMapGestureType gestureType) {
        logoScaleManager.onCameraChange(cameraPosition, isGesture, gestureType);
    }

    /**
     * Does nothing; only onCameraChange passes camera events on to the logo manager.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition,
                                     boolean isGesture,
                                     CameraMapGestureType gestureType) {
    }

    @Override
    public void onMapLoaded() {
        logoScaleManager.onMapLoaded();
    }

    public void showScale() {
        logoScaleManager.showScale();
    }

    public void hideScale() {
        logoScaleManager.hideScale();
    }

    /**
     * The local variables shadow the fields. Views found in this container get the stored margins,
     * gravity, enabled state and zoom listener, but zoomContainer and zoomControl are not
     * replaced, so later setters still act on the views bound by bindViews. Any view not found is
     * skipped.
     */
    public void attachZoomViews(MapViewImpl container) {
        LinearLayout zoomContainer = container.findViewById(R.id.map_zoom_container);
        if (zoomContainer != null) {
            applyLayoutParams(zoomContainer, zoomMargins, zoomGravity);
        }

        ZoomControlView zoomControl = container.findViewById(R.id.map_zoom);
        if (zoomControl != null) {
            zoomControl.setEnabled(zoomEnabled);
            zoomControl.setOnZoomListener(this);
        }
    }

    public void setZoomGravity(int gravity) {
        this.zoomGravity = gravity;
        if (zoomContainer != null) {
            applyLayoutParams(zoomContainer, zoomMargins, zoomGravity);
        }
    }

    @Override
    public boolean onScreenUIClicked(ScreenUI screenUi) {
        // A reference comparison, so only the compass this class created reacts.
        if (screenUi == compassView) {
            CameraPosition cameraPosition = map.getCameraPosition();
            if (cameraPosition != null) {
                CameraPosition newCameraPosition = new CameraPosition.Builder(cameraPosition)
                        .bearing(0.0f)
                        .tilt(0.0f)
                        .build();
                // Animates bearing and tilt to 0 over 300 ms with no completion callback, and
                // returns true to mark the click handled. For any other screen UI, or when the
                // camera position is null, false is returned.
                map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition), 300L, null);
                return true;
            }
        }

        return false;
    }

    public void setTrackingEnabled(boolean setter) {
        gestureSwitcher.trackingEnabled = setter;
        // Besides storing the flag, this updates the gesture controller at once, so the map
        // controller must be reachable whenever this runs, including from setAllGesturesEnabled.
        map.getMapController().getGestureController().setTrackingEnabled(setter);
    }

    @Override
    public void zoomIn() {
        // Once the map is destroyed the zoom request is dropped.
        if (map.isDestroyed("zoomIn")) {
            return;
        }
        // 记录地图此时的中心
        IRenderEngine engine = map.getRenderEngine();
        // The zoom anchor starts as the middle of the engine's surface; for example, 1080 by 1920
        // gives (540, 960). A non-null centre point from the engine replaces it.
        float x = engine.getWidth() / 2f;
        float y = engine.getHeight() / 2f;

        if (engine.getCenterPoint() != null) {
            x = engine.getCenterPoint().x;
            y = engine.getCenterPoint().y;
        }

        map.getMapController().zoomIn(x, y);
    }

    @Override
    public void zoomOut() {
        // Returns early on a destroyed map, then picks its anchor exactly as zoomIn does.
        if (map.isDestroyed("zoomOut")) {
            return;
        }
        // 记录地图此时的中心
        IRenderEngine engine = map.getRenderEngine();
        float x = engine.getWidth() / 2f;
        float y = engine.getHeight() / 2f;

        if (engine.getCenterPoint() != null) {
            x = engine.getCenterPoint().x;
            y = engine.getCenterPoint().y;
        }

        map.getMapController().zoomOut(x, y);
    }

    // The members of IUiSettings this class did not hold, over its own settings.

    @Override
    public boolean isTiltGesturesEnabled() {
        return isTiltEnabled();
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) {
        setTiltEnabled(enabled);
    }

    @Override
    public boolean isFlingEnabled() {
        // Fling has no flag of its own and follows the scroll flag.
        return isScrollGesturesEnabled();
    }

    @Override
    public void setLogoMargins(int left, int top, int right, int bottom) {
        // The logo's current position is passed as the gravity, so only the margins change.
        setLogoMargins(left, top, right, bottom, getLogoPosition());
    }

    @Override
    public void setLogoVisible(boolean visible) {
        setLogoEnabled(visible);
    }

    @Override
    public int getZoomGravity() {
        return zoomGravity;
    }

    @Override
    public void setZoomControlMargins(int left, int top, int right, int bottom, int gravity) {
        // The margins are stored first so that setZoomGravity applies them together with the new
        // gravity; once views are bound the layout is applied twice.
        setZoomControlsMargins(left, top, right, bottom);
        setZoomGravity(gravity);
    }

    @Override
    public void setScaleControlGravity(int gravity) {
        // Passes the gravity value on unchanged as the scale position.
        setScalePosition(gravity);
    }

    @Override
    public void setMinZoomLevel(int minZoom) {
        // Writes the map's field directly, with no range check here.
        map.minZoomLevel = minZoom;
    }

    /** A two-finger tap zooms out while zoom gestures are on. */
    public boolean isTwoFingerTapZoomEnabled() {
        return isZoomGesturesEnabled();
    }

    /** Zooming stays at the centre while the map may not be scrolled. */
    public boolean isZoomAtCenterEnabled() {
        // Not stored, so the result changes with setScrollGesturesEnabled and
        // setAllGesturesEnabled.
        return !isScrollGesturesEnabled();
    }
}
