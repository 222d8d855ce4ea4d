/*
 * Keeps the placement and visibility state of the logo and scale overlay and drives a
 * LogoScaleWidget that initialize creates. Each position request becomes a gravity plus a left,
 * top, right, bottom margin array and goes through applyScalePosition. That method defers the
 * request while the render surface has zero size, and onSizeChanged replays it later. A delayed
 * ShowScaleRunnable, posted by scheduleScaleShow, fades the logo out. Hiding cancels and drops
 * that task, and once it is gone, camera events stop switching the logo image.
 */
package com.sankuai.meituan.mapsdk.core.widgets;

import android.view.Gravity;

import com.sankuai.meituan.mapsdk.core.MapImpl;
import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.core.utils.UIUtil;
import com.sankuai.meituan.mapsdk.mapcore.utils.ThreadUtil;
import com.sankuai.meituan.mapsdk.maps.CameraMapGestureType;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;

public class LogoScaleManager implements ILogoScaleManager {

    public final MapImpl map;

    public LogoScaleWidget scaleWidget;
    /**
     * Scale unit that initialize and setScaleMode pass to the widget's setScaleUnit.
     */
    public int scaleMode = 1;

    public static final int DEFAULT_GRAVITY = Gravity.START | Gravity.BOTTOM;
    /**
     * Left, top, right, bottom order, read through the DIMENSION_ indexes. The constructor clones
     * this array, so writes to margins never reach the shared static array.
     */
    public static final int[] DEFAULT_MARGINS = new int[]{ UIUtil.dpToPx(9), 0, UIUtil.dpToPx(9), UIUtil.dpToPx(9)};

    public static final int DEFAULT_MODE = 0;

    public static final long SHOW_DELAY_MS = 3000;

    public int gravity;
    public int[] margins;
    /**
     * Set false when the scale is hidden or the show task runs. While it is true,
     * applyScalePosition also requires the logo position update to succeed.
     */
    public boolean scaleVisible;
    /**
     * Null after the task runs or after hideScaleWidget cancels it. Nothing in this class
     * recreates it, and notifyCameraEvent ignores every event while it is null.
     */
    public ShowScaleRunnable showScaleTask;
    public boolean scaleControlsEnabled;
    /**
     * Starts at -1, which matches no event constant, so the first accepted event always selects a
     * logo type.
     */
    public int lastCameraEvent = -1; // 最后一个有效的相机事件

    public final static int NO_PENDING = -1;
    /**
     * Gravity and margins saved while the surface has no size. NO_PENDING (-1) means nothing is
     * waiting.
     */
    public int pendingGravity = NO_PENDING;
    public int[] pendingMargins;

    @Override
    public void setGravity(int gravity) {
        // Changes only the gravity and keeps the current margins. The argument is a position code
        // (0, 1 or 2) that setScalePosition converts through toGravity, not a Gravity bitmask.
        setScalePosition(gravity, margins[DIMENSION_TOP], margins[DIMENSION_BOTTOM], margins[DIMENSION_LEFT], margins[DIMENSION_RIGHT]);
    }

    public LogoScaleManager(final MapImpl map) {
        this.map = map;
        scaleControlsEnabled = true;
        gravity = DEFAULT_GRAVITY;
        margins = DEFAULT_MARGINS.clone();
        scaleVisible = true;
        showScaleTask = new ShowScaleRunnable();
    }

    /**
     * Shared by hideScale and hideScaleIfShowing. Cancelling marks the runnable, so a post already
     * queued returns without fading. Nulling the field makes notifyCameraEvent stop switching
     * logos.
     */
    private void hideScaleWidget() {
        // 标记scale不可见
        scaleVisible = false;
        // 取消自动显示任务
        if (showScaleTask != null) {
            showScaleTask.cancel();
            showScaleTask = null;
        }
        if (scaleWidget != null) {
            // 集体隐藏
            scaleWidget.setLogoVisible(false);
            scaleWidget.setScaleVisible(scaleControlsEnabled);
        }
    }

    @Override
    public int getLogoPosition() {
        // Inverse of toGravity. It maps the stored gravity back to codes 1 and 2, and any other
        // gravity, including DEFAULT_GRAVITY, to 0.
        if (gravity == (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)) {
            return 1;
        }
        if (gravity == (Gravity.END | Gravity.BOTTOM)) {
            return 2;
        }
        return 0;
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
    }

    @Override
    public boolean isScaleControlsEnabled() {
        return scaleControlsEnabled;
    }

    @Override
    public void setViewport(int type, int x, int y, int width, int height) {
    }

    @Override
    public boolean isScaleVisible() {
        return scaleVisible;
    }

    @Override
    public int getScaleMode() {
        return scaleMode;
    }

    @Override
    public void setScaleMode(int scaleMode) {
        // Stored even before initialize, so the widget picks it up when it is created.
        this.scaleMode = scaleMode;
        if (scaleWidget != null) {
            scaleWidget.setScaleUnit(scaleMode);
            scaleWidget.refresh();
        }
    }

    @Override
    public void destroy() {
        if (scaleWidget != null) {
            scaleWidget.release();
        }
    }

    @Override
    public void invalidate() {
        // Re-applies the stored position, which is deferred again if the surface still has no
        // size.
        applyScalePosition(gravity, margins);
    }

    @Override
    public void initialize() {
        // Until this runs there is no widget, and every other method checks scaleWidget for null
        // before using it.
        scaleWidget = new LogoScaleWidget(map.getScreenUIManager());
        scaleWidget.setGravity(Gravity.LEFT);
        scaleWidget.setScaleUnit(scaleMode);
        scaleWidget.setPosition(margins, gravity);
        // The initial logo bitmap is set only when map view options exist and do not hide the
        // logo. Otherwise no image is assigned here.
        MapViewOptions options = map.getMapView() != null ? map.getMapView().getMapViewOptions() : null;
        if (options != null && !options.isLogoHidden()) {
            scaleWidget.setLogoType(LogoScaleWidget.TYPE_MAP_LOGO);
        }
    }

    // margins 数组的下标：左、上、右、下
    private static final int DIMENSION_LEFT = 0;
    private static final int DIMENSION_TOP = 1;
    private static final int DIMENSION_RIGHT = 2;
    private static final int DIMENSION_BOTTOM = 3;

    @Override
    public void setScalePosition(int gravity, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        final int newGravity = toGravity(gravity);
        // Reordered into the left, top, right, bottom layout that the DIMENSION_ indexes read.
        final int[] newMargins = new int[]{leftMargin, topMargin, rightMargin, bottomMargin};

        applyScalePosition(newGravity, newMargins);
    }

    @Override
    public void refreshLayout() {
        applyScalePosition(gravity, margins);
        setScaleControlsEnabled(scaleControlsEnabled);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Returns early for empty sizes, for calls before initialize, and while scale controls are
        // disabled. A deferred position therefore waits until controls are enabled and a non-zero
        // size arrives.
        if (w <= 0 || h <= 0 || scaleWidget == null || !scaleControlsEnabled) {
            return;
        }

        // A position deferred by applyScalePosition is cleared and then applied once. If the
        // surface is still zero-sized, it is deferred again.
        if (pendingGravity != NO_PENDING && pendingMargins != null) {
            int deferredGravity = pendingGravity;
            int[] deferredMargins = pendingMargins;
            pendingGravity = NO_PENDING;
            pendingMargins = null;
            applyScalePosition(deferredGravity, deferredMargins);
            return;
        }

        // With no pending position, a resize only redraws the widget.
        scaleWidget.refresh();
    }

    @Override
    public void onGestureChanged(CameraPosition camera, boolean recenterSurfaceAfterGesture,
                                 CameraMapGestureType gestureType) {
        // The scale is hidden only by a real gesture with recentering, and only while the show
        // task is still pending (see hideScaleIfShowing).
        if (recenterSurfaceAfterGesture && gestureType != null && gestureType != CameraMapGestureType.NONE) {
            hideScaleIfShowing();
        }
    }

    /**
     * Code 1 is centered horizontally at the bottom, and code 2 is end and bottom. Any other value
     * falls back to start and bottom.
     */
    private int toGravity(int scalePosition) {
        switch (scalePosition) {
            case 1:
                return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            case 2:
                return Gravity.END | Gravity.BOTTOM;
            default:
                return DEFAULT_GRAVITY;
        }
    }

    private void applyScalePosition(int newGravity, int[] newMargins) {
        if (map.isDestroyed("setLogoScaleWidgetPosition")) {
            return;
        }

        IRenderEngine engine = map.getRenderEngine();
        // 渲染尺寸尚未就绪时先记下位置，待 onSizeChanged 时再应用
        if (engine.getSurfaceWidth() == 0 || engine.getSurfaceHeight() == 0) {
            pendingGravity = newGravity;
            // Cloned so later changes to the caller's array do not alter the deferred position. A
            // newer deferred call overwrites an older one.
            pendingMargins = newMargins.clone();
            return;
        }

        LogoScaleWidget widget = scaleWidget;
        if (widget == null) {
            return;
        }

        // The new state is stored only if the widget accepts it. The scale update must succeed,
        // and while scaleVisible is true, the logo update must too. Because of &&, the logo update
        // is skipped once the scale update fails. On failure, gravity and margins keep their old
        // values.
        boolean updated = widget.updateScalePosition(newMargins, newGravity);
        if (scaleVisible) {
            updated = updated && widget.updateLogoPosition(newMargins, newGravity);
        }
        if (updated) {
            gravity = newGravity;
            margins = newMargins.clone();
            widget.setPosition(newMargins, newGravity);
        }
    }

    @Override
    public void scheduleScaleShow() {
        // 在SHOW_DELAY_MS毫秒后自动显示scale
        ThreadUtil.runOnMainThreadDelayed(showScaleTask, SHOW_DELAY_MS);
    }

    @Override
    public void pauseScale() {
        ;
    }

    @Override
    public void setScaleControlsEnabled(boolean enabled) {
        // Equal values return without touching the widget, so alpha changes only on a real
        // transition.
        if (map.isDestroyed("setScaleControlsEnabled") || scaleControlsEnabled == enabled) {
            return;
        }
        // Before initialize there is no widget, so only the flag is recorded.
        scaleControlsEnabled = enabled;
        LogoScaleWidget widget = scaleWidget;
        if (widget == null) {
            return;
        }
        if (!enabled) {
            widget.setScaleVisible(false);
        } else {
            // A null task means the delayed show has already run or been cancelled, so the scale
            // is made visible and the logo hidden. While the task is pending, the scale stays
            // hidden and the logo follows scaleVisible.
            boolean scaleOffNow = showScaleTask == null;
            widget.setScaleVisible(scaleOffNow);
            widget.setLogoVisible(scaleVisible && !scaleOffNow);
        }
    }

    private void hideScaleIfShowing() {
        if (scaleWidget != null && showScaleTask != null) {
            hideScaleWidget();
        }
    }

    @Override
    public void hideScale() {
        // Already hidden means nothing to do, so repeated calls do not re-run hideScaleWidget.
        if (map.isDestroyed("hideLogo") || !scaleVisible) {
            return;
        }

        hideScaleWidget();
    }

    @Override
    public void setDensity(int density) {
        ;
    }

    @Override
    public void onCameraChange(final int event, final CameraPosition position) {
        // 过滤无效的相机事件
        notifyCameraEvent(event);

        // For reason values 4 and 5, position.zoom is passed to the widget's setScaleAlpha on the
        // main thread. The final parameter lets the Runnable capture it.
        if (event == 5 || event == 4) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (scaleWidget != null) {
                        scaleWidget.setScaleAlpha(position.zoom);
                    }
                }
            });
        }
    }

    private static final int CAMERA_WILL_MOVE = 30;
    private static final int CAMERA_DID_CHANGE = 31;
    private static final int CAMERA_DID_CHANGE_SETTLED = 32;
    private static final int CAMERA_DID_IDLE = 33;
    private static final int CAMERA_WILL_CHANGE = 34;

    /**
     * Only codes 30 to 34 are considered, and a new logo type is picked only when the event
     * differs from the last accepted one. 32 or 30 pick TYPE_MAP_LOGO, and moving between 30 and
     * 32 counts as no change. 33 picks TYPE_MAPBOX_LOGO, 31 picks TYPE_HERE_LOGO and 34 picks
     * TYPE_COMPOSITE_LOGO. For example, 31, 31, 33 sets the logo twice and ignores the second 31.
     */
    private void notifyCameraEvent(int event) {
        // 如果已经关闭自动显示任务，后续不处理所有相机事件。
        if (showScaleTask == null) {
            return;
        }

        // 过滤无效相机事件
        switch (event) {
            case CAMERA_WILL_MOVE:
            case CAMERA_DID_CHANGE:
            case CAMERA_DID_CHANGE_SETTLED:
            case CAMERA_DID_IDLE:
            case CAMERA_WILL_CHANGE:
                break;
            default:
                return;
        }

        int logoType;
        if (lastCameraEvent != CAMERA_DID_CHANGE_SETTLED
                && lastCameraEvent != CAMERA_WILL_MOVE
                && (event == CAMERA_DID_CHANGE_SETTLED || event == CAMERA_WILL_MOVE)) {
            logoType = LogoScaleWidget.TYPE_MAP_LOGO;
        } else if (lastCameraEvent != CAMERA_DID_IDLE && event == CAMERA_DID_IDLE) {
            logoType = LogoScaleWidget.TYPE_MAPBOX_LOGO;
        } else if (lastCameraEvent != CAMERA_DID_CHANGE && event == CAMERA_DID_CHANGE) {
            logoType = LogoScaleWidget.TYPE_HERE_LOGO;
        } else if (lastCameraEvent != CAMERA_WILL_CHANGE && event == CAMERA_WILL_CHANGE) {
            logoType = LogoScaleWidget.TYPE_COMPOSITE_LOGO;
        } else {
            return;
        }
        // Recorded only when a type was picked, so ignored events never reset the comparison.
        lastCameraEvent = event;
        if (scaleWidget != null) {
            scaleWidget.setLogoType(logoType);
        }
    }

    /**
     * When run, it marks the scale hidden and fades the logo out. At the end of the fade it makes
     * the scale visible if scale controls are enabled.
     */
    public class ShowScaleRunnable implements Runnable {

        /**
         * Volatile so a cancel made on another thread is seen by run. cancel only sets this flag
         * and does not remove the post.
         */
        public volatile boolean cancelled = false;

        private ShowScaleRunnable() {
        }

        @Override
        public void run() {
            // Cleared first so that, whatever the checks below decide, notifyCameraEvent and
            // setScaleControlsEnabled treat the task as finished.
            showScaleTask = null;
            if (map.isDestroyed("ShowScaleRunnable#run")) {
                return;
            }
            if (cancelled) {
                return;
            }
            if (scaleWidget == null) {
                return;
            }

            scaleVisible = false;
            scaleWidget.fadeOut(scaleControlsEnabled);
        }

        public void cancel() {
            cancelled = true;
        }
    }
}
