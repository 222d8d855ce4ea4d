package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.UiThread;

import com.sankuai.meituan.mapsdk.core.MapViewImpl;
import com.sankuai.meituan.mapsdk.mapcore.config.MapConfig;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.mtmapadapter.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Owns one instance of each detector and passes every touch event to all of them in list order.
 * Gesture groups let detectors in the same group block one another.
 */
@UiThread
public class AndroidGesturesManager {

    /**
     * Info codes passed to mapView.onGestureEvent when a pointer goes down or up with exactly two
     * pointers in the event.
     */
    public static final int POINTER_UP = 11;
    public static final int POINTER_DOWN = 10;

    @Retention(RetentionPolicy.SOURCE)
    public @interface GestureType { }

    /**
     * Event codes 10 to 15 sit above the TYPE_ values 0 to 9, so the two sets never collide.
     */
    public static final int SHOVE_BEGIN = 12;
    public static final int DRAG_BEGIN = 13;
    public static final int TAP_BEGIN = 14;
    public static final int ROTATE_BEGIN = 15;

    /**
     * Gesture type ids. Gesture groups hold these ids, and so do a ProgressiveGesture's handled
     * types.
     */
    public static final int TYPE_ROTATE = 0;
    public static final int TYPE_SCALE_STANDARD = 1;
    public static final int TYPE_SHOVE = 2;
    public static final int TYPE_SIDEWAYS_SHOVE = 3;
    public static final int TYPE_MULTI_FINGER_TAP = 4;
    public static final int TYPE_MOVE = 5;
    public static final int TYPE_STANDARD = 6;
    public static final int TYPE_DRAG = 7;
    public static final int TYPE_SCALE = 8;
    public static final int TYPE_TAP = 9;

    /**
     * Each set is a group of types that block each other while any gesture handling a type in the
     * group is in progress.
     */
    public final List<Set<Integer>> gestureGroups = new ArrayList<>();
    public final List<BaseGesture> gestures = new ArrayList<>();

    public boolean logEnabled = false;
    public final MapViewImpl mapView;
    public final RotateGestureDetector rotateDetector;
    public final StandardScaleGestureDetector scaleDetector;
    public final ShoveGestureDetector shoveDetector;
    public final SidewaysShoveGestureDetector sidewaysShoveDetector;
    public final MultiFingerTapGestureDetector multiFingerTapDetector;
    public final MoveGestureDetector moveDetector;
    public final StandardGestureDetector standardDetector;
    public final DragGestureDetector dragDetector;

    public final int movementThreshold;
    /**
     * Set on a pointer-down and cleared only on ACTION_UP. While it is set, the move detector
     * receives no events.
     */
    public boolean multiTouchActive = false;
    /**
     * Starts true, so the first ACTION_MOVE after construction is logged. After that, only the
     * first move following each ACTION_DOWN is logged.
     */
    public boolean touchStarted = true;

    /**
     * Constructor
     * @param context The context.
     * @param mapView The map view
     */
    public AndroidGesturesManager(Context context, MapViewImpl mapView) {
        this(context, mapView, true);
    }

    /**
     * Constructor with extra flag to set default value for thresholds.
     * @param context             The context.
     * @param mapView The map view.
     * @param setDefaultThreshold true if default values should be set to gestures
     */
    public AndroidGesturesManager(Context context, MapViewImpl mapView,
                                  boolean setDefaultThreshold) {
        this(context, mapView, new ArrayList<>(), setDefaultThreshold);
    }

    /**
     * Constructor with gesture groups; default thresholds are set.
     *
     * @param context             The context.
     * @param mapView The map view.
     * @param gestureGroups       A list of gesture groups in form of sets.
     */
    @SafeVarargs
    public AndroidGesturesManager(Context context,
                                  MapViewImpl mapView,
                                  Set<Integer>... gestureGroups) {
        this(context, mapView, Arrays.asList(gestureGroups), true);
    }

    /**
     * Constructor used from other constructors.
     *
     * @param context             The context.
     * @param mapView The map view.
     * @param gestureGroups       A list of gesture groups in form of sets.
     * @param setDefaultThreshold true if default values should be set to gestures
     */
    public AndroidGesturesManager(Context context,
                                  MapViewImpl mapView,
                                  List<Set<Integer>> gestureGroups,
                                  boolean setDefaultThreshold) {
        // Copied into a list owned by this manager, so later changes to the caller's list or
        // varargs array do not reach it.
        this.gestureGroups.addAll(gestureGroups);

        rotateDetector = new RotateGestureDetector(context, this);
        scaleDetector = new StandardScaleGestureDetector(context, this);
        shoveDetector = new ShoveGestureDetector(context, this);
        sidewaysShoveDetector = new SidewaysShoveGestureDetector(context, this);
        multiFingerTapDetector = new MultiFingerTapGestureDetector(context, this);
        moveDetector = new MoveGestureDetector(context, this);
        standardDetector = new StandardGestureDetector(context, this);
        dragDetector = new DragGestureDetector(context, this);
        // This insertion order is the dispatch order in handleTouchEvent: shove detectors first,
        // drag last.
        gestures.add(shoveDetector);
        gestures.add(sidewaysShoveDetector);
        gestures.add(rotateDetector);
        gestures.add(scaleDetector);
        gestures.add(multiFingerTapDetector);
        gestures.add(moveDetector);
        gestures.add(standardDetector);
        gestures.add(dragDetector);
        // mapView may be null. Config is then read with an empty key, and handleTouchEvent skips
        // its pointer-info and logging block.
        String mapKey = mapView != null ? mapView.getMapKey() : "";
        boolean useLastMovementThreshold = MapConfig.isUseLastMovementThreshold(mapKey);
        // Holds a dimension resource id, not a pixel value; the tap detector resolves it.
        movementThreshold = useLastMovementThreshold ? R.dimen.mtmapsdk_defaultMultiTapMovementThresholdBackup : R.dimen.mtmapsdk_defaultMultiTapMovementThreshold;
        LogUtil.log("[MTMapSDK] AndroidGesturesManager useLastMovementThreshold=" + useLastMovementThreshold);
        // Runs before mapView and logEnabled are assigned, so configureThresholds may read only
        // the detectors and movementThreshold.
        if (setDefaultThreshold) {
            configureThresholds();
        }

        this.mapView = mapView;
        logEnabled = MapConfig.isGestureLogEnabled(mapKey);
    }


    /**
     * One detector can match several branches; the multi-finger tap detector gets a span
     * threshold, a movement threshold and a 1500 ms timeout. The literals 100, 1500 and 7 equal
     * the matching values in Constants.
     */
    private void configureThresholds() {
        for (BaseGesture gesture : gestures) {
            if (gesture instanceof MultiFingerTapGestureDetector) {
                ((MultiFingerGesture) gesture).setSpanThresholdResource(R.dimen.mtmapsdk_defaultMutliFingerSpanThreshold);
            }

            if (gesture instanceof StandardScaleGestureDetector) {
                ((StandardScaleGestureDetector) gesture).setSpanSinceStartThresholdResource(R.dimen.mtmapsdk_defaultScaleSpanSinceStartThreshold);
            }

            if (gesture instanceof ShoveGestureDetector) {
                ((ShoveGestureDetector) gesture).setPixelDeltaThresholdResource(R.dimen.mtmapsdk_defaultShovePixelThreshold);
                ((ShoveGestureDetector) gesture).setShoveThreshold( 100);
            }

            if (gesture instanceof SidewaysShoveGestureDetector) {
                ((SidewaysShoveGestureDetector) gesture).setPixelDeltaThresholdResource(R.dimen.mtmapsdk_defaultShovePixelThreshold);
                ((SidewaysShoveGestureDetector) gesture).setShoveThreshold( 100);
            }

            if (gesture instanceof MultiFingerTapGestureDetector) {
                ((MultiFingerTapGestureDetector) gesture).setMovementThresholdResource(movementThreshold);
                ((MultiFingerTapGestureDetector) gesture).setTimeout(1500);
            }

            if (gesture instanceof RotateGestureDetector) {
                ((RotateGestureDetector) gesture).setAngleThreshold(7);
            }
        }
    }

    /**
     * Call this in your onTouchEvent to enable gestures
     *
     * @param event MotionEvent passed in onTouchEvent
     * @return true if an event could be handled
     */
    public boolean handleTouchEvent(MotionEvent event) {

        // -1 means there is no two-finger pointer event to report.
        int info = -1;

        if (mapView != null) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Logs only the first move of each touch sequence instead of one line per move
                // event.
                if (touchStarted) {
                    if (isLogEnabled()) {
                        String mMapViewTag = "MapViewImpl@" + mapView.hashCode();
                        LogUtil.log("[gesture]" + mMapViewTag + " onTouchEvent:"
                                + MotionEvent.actionToString(event.getAction()));
                    }
                    touchStarted = false;
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStarted = true;
                }

                // On POINTER_DOWN the count includes the new pointer, so 2 means a second finger
                // just landed. On POINTER_UP it still includes the lifting pointer, so 2 means
                // going from two fingers to one.
                int pointerCount = event.getPointerCount();
                //双指按下
                if ((event.getAction()& MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN &&
                        pointerCount == 2) {
                    info = POINTER_DOWN;
                }
                //双指抬起
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP &&
                        pointerCount == 2) {
                    info = POINTER_UP;
                }
                if (isLogEnabled()) {
                    String mMapViewTag = "MapViewImpl@" + mapView.hashCode();
                    LogUtil.log("[gesture]" + mMapViewTag + " onTouchEvent:"
                            + MotionEvent.actionToString(event.getAction()));
                }
                if (info != -1) {
                    // No extra data accompanies these info codes.
                    mapView.onGestureEvent(info, null);
                }
            }
        }

        // Every detector sees the event even after an earlier one returned true. The result is
        // true if any detector consumed it.
        boolean consumed = false;
        for (BaseGesture gesture : gestures) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) multiTouchActive = true;
            if (multiTouchActive && gesture instanceof MoveGestureDetector) continue;
            if (gesture.onEvent(event)) {
                consumed = true;
            }
        }
        // After ACTION_UP or ACTION_CANCEL the move detector receives events again, starting with
        // the next down.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) multiTouchActive = false;
        return consumed;
    }

    /**
     * Sets the listener for shove gestures.
     *
     * @param listener The callback that will be run.
     */
    public void setShoveGestureListener(ShoveGestureDetector.OnShoveGestureListener listener) {
        shoveDetector.setListener(listener);
    }

    /**
     * Sets the listener for sideways shove gestures.
     *
     * @param listener The callback that will be run.
     */
    public void setSidewaysShoveGestureListener(SidewaysShoveGestureDetector.OnSidewaysShoveGestureListener listener) {
        sidewaysShoveDetector.setListener(listener);
    }

    /**
     * Sets the listener for standard gestures.
     *
     * @param listener The callback that will be run.
     */
    public void setStandardGestureListener(StandardGestureDetector.StandardOnGestureListener listener) {
        standardDetector.setListener(listener);
    }

    /**
     * Sets the listener for standard scale gestures.
     *
     * @param listener The callback that will be run.
     */
    public void setStandardScaleGestureListener(StandardScaleGestureDetector.StandardOnScaleGestureListener listener) {
        scaleDetector.setListener(listener);
    }

    /**
     * @return list of gestures
     */
    public List<BaseGesture> getGestures() {
        // Returns the live list, so changes to it alter dispatch order and membership.
        return gestures;
    }

    /**
     * Get the mapview
     *
     * @return mapview
     */
    public MapViewImpl getMapView() {
        return mapView;
    }

    /**
     * @return moveDetector
     */
    public MoveGestureDetector getMoveDetector() {
        return moveDetector;
    }

    /**
     * @return multiFingerTapdetector
     */
    public MultiFingerTapGestureDetector getMultiFingerTapDetector() {
        return multiFingerTapDetector;
    }

    /**
     * Get all gesture groups
     *
     * @return gesture groups in form of a list of sets
     */
    public List<Set<Integer>> getGestureGroups() {
        // Returns the live list, which isBlockedByOtherGesture reads on every check.
        return gestureGroups;
    }

    /**
     * @return rotate detector
     */
    public RotateGestureDetector getRotateDetector() {
        return rotateDetector;
    }

    /**
     * @return shove detector
     */
    public ShoveGestureDetector getShoveDetector() {
        return shoveDetector;
    }

    /**
     * @return sideways shove detector
     */
    public SidewaysShoveGestureDetector getSidewaysShoveDetector() {
        return sidewaysShoveDetector;
    }

    /**
     * @return standard detector
     */
    public StandardGestureDetector getStandardDetector() {
        return standardDetector;
    }


    public StandardScaleGestureDetector getStandardScaleDetector() {
        return scaleDetector;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Clears the listener for move gestures
     */
    public void clearMoveListener() {
        moveDetector.clearListener();
    }

    /**
     * Clears the listener for multi-finger tap gestures
     */
    public void clearMultiFingerTapListener() {
        multiFingerTapDetector.clearListener();
    }

    /**
     * Clears the listener for rotate gestures
     */
    public void clearRotateListener() {
        rotateDetector.clearListener();
    }

    /**
     * Clears the listener for shove gestures
     */
    public void clearShoveListener() {
        shoveDetector.clearListener();
    }

    /**
     * Clears the listener for sideways shove gestures
     */
    public void clearSidewaysShoveListener() {
        sidewaysShoveDetector.clearListener();
    }

    /**
     * Clears the listener for standard gestures
     */
    public void clearStandardListener() {
        standardDetector.clearListener();
    }

    /**
     * Clears the listener for standard scale gestures
     */
    public void clearStandardScaleListener() {
        scaleDetector.clearListener();
    }

    /**
     * See {@link BaseGesture#setListener(Object)}
     */
    public void setDragGestureListener(DragGestureDetector.OnDragGestureListener dragGestureListener) {
        dragDetector.setListener(dragGestureListener);
    }

    /**
     * See {@link BaseGesture#setListener(Object)}
     */
    public void setMoveGestureListener(MoveGestureDetector.OnMoveGestureListener listener) {
        moveDetector.setListener(listener);
    }

    /**
     * See {@link BaseGesture#setListener(Object)}
     */
    public void setMultiFingerTapGestureListener(MultiFingerTapGestureDetector.OnMultiFingerTapGestureListener listener) {
        multiFingerTapDetector.setListener(listener);
    }

    /**
     * Set a collection of gesture groups.
     *
     * @param gestureGroups the collection of gestures groups.
     */
    public void setGestureGroups(List<Set<Integer>> gestureGroups) {
        // Replaces all groups. An empty list means no gesture ever blocks another.
        this.gestureGroups.clear();
        this.gestureGroups.addAll(gestureGroups);
    }

    /**
     * Set a collection of gesture groups.
     *
     * @param gestureGroups the collection of gestures groups in the form of a Set.
     */
    @SafeVarargs
    public final void setGestureGroups(Set<Integer>... gestureGroups) {
        setGestureGroups(Arrays.asList(gestureGroups));
    }

    /**
     * See {@link BaseGesture#setListener(Object)}
     */
    public void setRotateGestureListener(RotateGestureDetector.OnRotateGestureListener listener) {
        rotateDetector.setListener(listener);
    }
}
