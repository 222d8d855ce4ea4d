/*
 * Translates gesture callbacks from a MapGestureManager into camera changes on the render engine,
 * and resolves taps and drags into map features. A tap or drag start sends an asynchronous query
 * to the render engine, which is recorded in queryStates under the key the engine returns. The
 * QueryObserver later hands the result to handleQueryResult, which walks the hit features in order
 * and routes each one to POI, AOI, marker, polyline, polygon or layer handlers. Programmatic
 * camera updates go through animateCamera, which keeps a single pending callback. Camera state
 * reports from onCameraStateChanged notify listeners and, once touch has been released, schedule a
 * delayed finish check. The nested LimitBox keeps panning and zoom inside a restricted
 * LatLngBounds.
 */
package com.sankuai.meituan.mapsdk.core;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.meituan.mtmap.rendersdk.QueryObserver;
import com.sankuai.meituan.mapsdk.core.camera.CameraBoundsUpdate;
import com.sankuai.meituan.mapsdk.core.camera.CameraMoveUpdate;
import com.sankuai.meituan.mapsdk.core.camera.CameraPositionUpdate;
import com.sankuai.meituan.mapsdk.core.camera.CameraTiltUpdate;
import com.sankuai.meituan.mapsdk.core.camera.CameraZoomUpdate;
import com.sankuai.meituan.mapsdk.core.gesture.IGestureListener;
import com.sankuai.meituan.mapsdk.core.gesture.MapGestureManager;
import com.sankuai.meituan.mapsdk.core.interfaces.OnMapChangedListener;
import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.core.statistics.PickEvent;
import com.sankuai.meituan.mapsdk.core.utils.CommonUtils;
import com.sankuai.meituan.mapsdk.core.utils.MTLatLngIOUtils;
import com.sankuai.meituan.mapsdk.mapcore.MTMapServiceCenter;
import com.sankuai.meituan.mapsdk.mapcore.config.MapConfig;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.mapcore.utils.SphericalMercatorProjection;
import com.sankuai.meituan.mapsdk.mapcore.utils.ThreadUtil;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateMessage;
import com.sankuai.meituan.mapsdk.maps.DensityUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapTouchListener;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.MapAoi;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.mapcore.utils.PointD;
import com.sankuai.meituan.mapsdk.maps.model.Projection;
import com.sankuai.meituan.mapsdk.maps.model.RestrictBoundsFitMode;
import com.sankuai.meituan.mapsdk.maps.model.TransitionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Transform implements IGestureListener, OnMapChangedListener {
  /**
   * Passed as the ordering flag when this object registers itself with the gesture manager, and
   * used as the field default for mLogEnabled.
   */
  public static final boolean DEBUG = false;

  /**
   * Registers this object as a gesture listener and installs the query observer on the render
   * engine, so queries from queryRenderedFeatures return through this instance. mLogEnabled is
   * finally set from the map config key, which overrides its field initializer.
   */
  public Transform(@NonNull MapImpl map, MapViewImpl mapView) {
    mTransformGesture = new MapGestureManager(MTMapServiceCenter.getContext(),mapView);
    mTransformGesture.addGestureListener(this,DEBUG);
    mMapImpl = map;
    density = DensityUtils.getDensity();
    limitBox = new LimitBox(map, this);
    // The engine calls back with the payload key that queryRenderedFeaturesByOrder returned. The
    // state is removed so that each query is handled once and the map does not grow, then given
    // the result handle.
    QueryObserver queryObserver = new QueryObserver() {
      @Override
      public void onQuery(long payload, long handle) {
        MapQueryState state = queryStates.remove(payload);
        state.queryHandle = handle;
        handleQueryResult(state);
      }
    };
    mMapImpl.getRenderEngine().setQueryObserver(queryObserver);
    mMapViewImpl = mapView;
    mLogEnabled = MapConfig.isGestureLogEnabled(mMapImpl.getConfigKey());
  }

  /**
   * Handles a click. A hit on engine-drawn screen UI that the screen UI manager accepts ends here.
   * Otherwise an asynchronous feature query starts, and its result later decides between a feature
   * pick and a plain map click. Returns true on every path.
   */
  @Override
  public boolean onTouch(MotionEvent event) {
    LogUtil.metric("mtmapsdk_delegate_ontapclick", null);
    if (mMapImpl.isDestroyed("onClickListener")) {
      return true;
    }
    // A code of 0 is treated as no screen UI under the point, so the manager is not asked.
    int clickCode = mMapImpl.getRenderEngine().queryScreenUi(event.getX(), event.getY());
    if (clickCode != 0 && mMapImpl.getScreenUiManager().handleClick(clickCode)) {
      return true;
    }
    queryRenderedFeatures((int) event.getX(), (int) event.getY(), GestureType.OnClick);
    return true;
  }

  /**
   * Keeps the touching flag used by scheduleCameraCheck: it becomes true on ACTION_UP or
   * ACTION_CANCEL and false on ACTION_MOVE. A finish check that was waiting only for the release
   * is scheduled at that moment. The user touch listener gets every event, and false is returned
   * so the event is not consumed here.
   */
  @Override
  public boolean onTapEvent(MotionEvent event) {
    if (MotionEvent.ACTION_UP == event.getAction()
            || MotionEvent.ACTION_CANCEL == event.getAction()) {
      if (!touching) {
        touching = true;
        scheduleCameraCheck();
      }
    }else if (MotionEvent.ACTION_MOVE == event.getAction()){
      touching = false;
    }
    if(null != touchListener && !mMapImpl.isDestroyed("onTouchListener")){
      touchListener.onTouch(event);
    }
    return false;
  }

  /**
   * Posts the finish check 60 ms later only when a camera stop is pending, touching is true and at
   * least one camera listener exists. Because onCameraStateChanged sets lastChangeTime just before
   * calling this, the 60 ms delay clears the 50 ms quiet-period test in finishCheckTask unless
   * another change arrives in between.
   */
  private void scheduleCameraCheck() {
    if (finishPending && touching) {
      if ((cameraChangeListeners != null) && (cameraChangeListeners.size() > 0)) {
        mMapImpl.getMainHandler().postDelayed(finishCheckTask, 60);
      }
    }
  }
  /**
   * Runs on the main handler. It fires the pending programmatic callback's onFinish, then
   * onCameraChangeFinish for each listener, and clears finishPending. The pending callback and
   * position are taken and nulled first, so a callback stored during the listener calls is not
   * finished by this run.
   */
  public final Runnable finishCheckTask = new Runnable() {
    @Override
    public void run() {
      if (!finishPending) {
        return;
      }
      // A camera change within the last 50 ms means motion has resumed, so this run stops early
      // and leaves finishPending as it is.
      if (System.currentTimeMillis() - lastChangeTime < 50) {
        return;
      }
      if ((cameraChangeListeners != null) && (cameraChangeListeners.size() > 0)) {
        MTMap.CancelableCallback callback = pendingCallback;
        CameraPosition pendingPosition = Transform.this.pendingPosition;
        pendingCallback = null;
        Transform.this.pendingPosition = null;
        // onFinish is fired only when a position is also pending. It is guarded by
        // callbackCancelled so a callback that cancelPendingCallback already cancelled does not
        // also finish.
        if (callback != null && pendingPosition != null && !callbackCancelled) {
          callbackCancelled = true;
          callback.onFinish();
        }
        for (MTMap.OnCameraChangeListener listener : cameraChangeListeners) {
          if (listener != null) {
            lastPosition = mMapImpl.getCameraPosition();
            listener.onCameraChangeFinish(lastPosition);
          }
        }
        // finishPending is only cleared inside the listener branch. With no listeners it stays
        // set, but scheduleCameraCheck also needs listeners, so no check is posted.
        finishPending = false;
      }
    }
  };

  /**
   * Converts the event position to a LatLng through the current projection and reports it to the
   * long-click listener and the overlay click notifier. Nothing is reported when there is no
   * listener, the map is destroyed, or the projection returns null.
   */
  @Override
  public void onCancel(MotionEvent event) {
    if (longClickListener != null && !mMapImpl.isDestroyed("onLongPressListener")) {
      Point point = new Point((int) event.getX(), (int) event.getY());
      LatLng longClickPoint = mMapImpl.getProjection().fromScreenLocation(point);
      if (longClickPoint != null) {
        longClickListener.onMapLongClick(longClickPoint);
        mMapImpl.getOverlayManager().getMapClickNotifier().onMapLongClick();
      }
    }
  }
  /**
   * Resets the per-gesture flags at the start of each touch. The first* flags limit gesture
   * logging to one line per gesture. gestureHandled goes back to true until a handler clears it.
   */
  @Override
  public void onDown(float x, float y) {
    firstFling = true;
    firstScroll = true;
    firstScale = true;
    firstRotate = true;
    firstPitch = true;
    gestureHandled = true;
  }

  public void onUp(float x, float y) {
  }

  /**
   * Zooms in one level at the event point when scale is enabled. This is the double-click path
   * named in its log line.
   */
  @Override
  public boolean onFling(float x, float y) {
    if (uiSettings.isScaleEnabled() && !mMapImpl.isDestroyed("onDoubleClickListener")) {
      gestureHandled = false;
      if (mLogEnabled) {
        if (mMapViewImpl != null) {
          String id = "MapViewImpl" + '@' + mMapViewImpl.hashCode();
          LogUtil.info("[gesture]" + id + " onDoubleClickListener zoomIn + x:" + x + " + y:" + y);
        }
      }
      zoomIn(x, y);
    }
    return true;
  }

  /**
   * Raises the zoom by one level. A result like 15.4 → 16.4 is first floored by the LimitBox
   * minimum when the box is enabled, then clamped to the map's min/max as a float, and animated
   * over 300 ms with pitch and bearing kept.
   */
  public void zoomIn(float x, float y) {
    double currZoom = mMapImpl.getRenderEngine().getZoom();
    double newZoom = (currZoom + 1);
    if (limitBox.isEnabled()) {
      newZoom = limitBox.clampZoom(newZoom);
    }
    double zoom = CommonUtils.clampValue((float) newZoom, mMapImpl.getMinZoomLevel(), mMapImpl.getMaxZoomLevel());
    if (uiSettings != null && uiSettings.isZoomAtCenterEnabled()) {
      mMapImpl.getRenderEngine().moveCamera(new CameraPosition(null, (float) zoom,
              (float) mMapImpl.getRenderEngine().getPitch(), (float) mMapImpl.getRenderEngine().getBearing()), 300);
    } else {
      // The tap point is made the engine pivot only for this moveCamera call, and the previous
      // pivot is restored right after. The zoom is therefore anchored at the tap without changing
      // the pivot used elsewhere, for example by animateCamera's padding.
      PointF centerBefore = new PointF(x, y);
      PointF pivot = mMapImpl.getRenderEngine().getPivot();
      mMapImpl.getRenderEngine().setPivot(centerBefore, false);
      mMapImpl.getRenderEngine().moveCamera(new CameraPosition(null, (float) zoom,
              (float) mMapImpl.getRenderEngine().getPitch(), (float) mMapImpl.getRenderEngine().getBearing()), 300);
      mMapImpl.getRenderEngine().setPivot(pivot, false);
    }
  }

  /**
   * Zooms out one level at the tap point when two-finger-tap zoom is enabled and the map is alive.
   */
  @Override
  public boolean onTwoFingerTap(float x, float y) {
    if (!mMapImpl.isDestroyed("onTwoFingerTap") && uiSettings != null && uiSettings.isTwoFingerTapZoomEnabled()) {
      gestureHandled = false;
      if (mMapViewImpl != null) {
        if (mLogEnabled) {
          String id = "MapViewImpl" + '@' + mMapViewImpl.hashCode();
          LogUtil.info("[gesture]" + id + " onTwoFingerTap zoomOut + x:" + x + " + y:" + y);
        }
      }
      zoomOut(x, y);
    }
    return true;
  }

  /**
   * Lowers the zoom by one level using the same steps as zoomIn. The LimitBox floor is applied
   * before the map min/max clamp, so with the box enabled the zoom cannot drop below the box's
   * minZoom.
   */
  public void zoomOut(float x, float y) {
    double currZoom = mMapImpl.getRenderEngine().getZoom();
    double newZoom = (currZoom - 1);
    if (limitBox.isEnabled()) {
      newZoom = limitBox.clampZoom(newZoom);
    }
    double zoom = CommonUtils.clampValue((float) newZoom, mMapImpl.getMinZoomLevel(), mMapImpl.getMaxZoomLevel());
    if (uiSettings != null && uiSettings.isZoomAtCenterEnabled()) {
      mMapImpl.getRenderEngine().moveCamera(new CameraPosition(null, (float) zoom,
              (float) mMapImpl.getRenderEngine().getPitch(), (float) mMapImpl.getRenderEngine().getBearing()), 300);
    } else {
      PointF centerBefore = new PointF(x, y);
      PointF pivot = mMapImpl.getRenderEngine().getPivot();
      mMapImpl.getRenderEngine().setPivot(centerBefore, false);
      mMapImpl.getRenderEngine().moveCamera(new CameraPosition(null, (float) zoom,
              (float) mMapImpl.getRenderEngine().getPitch(), (float) mMapImpl.getRenderEngine().getBearing()), 300);
      mMapImpl.getRenderEngine().setPivot(pivot, false);
    }
  }

  /**
   * Pans the map by the negated scroll distance with no animation. While the LimitBox is enabled,
   * the distance is first reduced so the viewport stays inside the limit rectangle.
   */
  @Override
  public boolean onScroll(double distanceX, double distanceY) {
    if (!mMapImpl.isDestroyed("onScrollListener")) {
      if (uiSettings != null && uiSettings.isScrollGesturesEnabled()) {
        gestureHandled = false;
        if (firstScroll) {
          if (mLogEnabled) {
            if (mMapViewImpl != null) {
              String id = "MapViewImpl" + '@' + mMapViewImpl.hashCode();
              LogUtil.info("[gesture]" + id + " onScrollListener limitBox + moveBy + distanceX:" + distanceX + " + distanceY:" + distanceY);
            }
          }
          firstScroll = false;
        }
        // clampMoveDistance works on the un-negated distances, and the sign is flipped only when
        // the result is passed to moveBy.
        if (limitBox.isEnabled()) {
          float[] limitXY = limitBox.clampMoveDistance(
                  (float) distanceX, (float) distanceY);
          mMapImpl.getRenderEngine().moveBy(new PointF(-limitXY[0], -limitXY[1]), 0);
        } else {
          mMapImpl.getRenderEngine().moveBy(new PointF((float) -distanceX, (float) -distanceY), 0);
        }
      }
    }
    return true;
  }

  /**
   * Turns fling velocity into an animated pan. This is skipped entirely while the LimitBox is
   * enabled, because a fling distance is not clamped against the bounds.
   */
  @Override
  public boolean onShove(double x, double y, double velocityX, double velocityY) {
    if (!mMapImpl.isDestroyed("onFlingListener")) {
      if (uiSettings != null && uiSettings.isScrollGesturesEnabled() && !limitBox.isEnabled()) {
        gestureHandled = false;
        if (firstFling) {
          if (mLogEnabled) {
            if (mMapViewImpl != null) {
              String id = "MapViewImpl" + '@' + mMapViewImpl.hashCode();
              LogUtil.info("[gesture]" + id + " onFlingListener ");
            }
          }
          firstFling = false;
        }
        // A steeper pitch gives a larger divisor and so a shorter, slower glide. level = pitch/10
        // + 1.5, which is 1.5 at pitch 0 and 4.5 at pitch 30.
        double pitch = mMapImpl.getRenderEngine().getPitch();
        double level = 0;
        if (pitch != 0) {
          level = pitch / 10;
        }
        level += 1.5;
        double velocityXInPix = velocityX / level;
        double velocityYInPix = velocityY / level;
        // Example at pitch 0 with density 2 and velocities (3000, 4000): hypot(1500, 2000) = 2500,
        // then 2500/7/1.5 + 150 ≈ 388 ms. The pan offset becomes (3000/1.5/2, 4000/1.5/2) = (1000,
        // 1333.3).
        long time = (long) ((Math.hypot(velocityX / density, velocityY / density) / 7 / level + 150));
        velocityXInPix /= density;
        velocityYInPix /= density;
        mMapImpl.getRenderEngine()
                .moveBy(new PointF((float) velocityXInPix, (float) velocityYInPix), (int) time);
      }
    }
    return true;
  }

  /**
   * Adds the gesture's degree delta to the current bearing and applies it at once, keeping zoom
   * and pitch. Rotation is ignored while the LimitBox is enabled.
   */
  @Override
  public boolean onRotate(double degree, float x, float y) {
    if (!mMapImpl.isDestroyed("onRotateListener")) {
      if (uiSettings != null && uiSettings.isRotateGesturesEnabled()) {
        if (limitBox.isEnabled()) {
          //当限制区域开启后禁用旋转手势
          return true;
        }
        double bearingBefore = mMapImpl.getRenderEngine().getBearing();
        mMapImpl.getRenderEngine().moveCamera(
                new CameraPosition(null, (float) mMapImpl.getRenderEngine().getZoom(),
                        (float) mMapImpl.getRenderEngine().getPitch(),
                        (float) (degree + bearingBefore)), 0);
        gestureHandled = false;
        if (firstRotate) {
          if (mLogEnabled) {
            if (mMapViewImpl != null) {
              String id = "MapViewImpl" + '@' + mMapViewImpl.hashCode();
              LogUtil.info("[gesture]" + id + " onRotateListener bearing:" + bearingBefore);
            }
          }
          firstRotate = false;
        }
      }
    }
    return true;
  }

  /**
   * Tilts by a damped amount of the gesture delta. Tilting is ignored while the LimitBox is
   * enabled.
   */
  @Override
  public boolean onTilt(double pitch) {
    if (!mMapImpl.isDestroyed("onPitchListener")) {
      if (uiSettings != null && uiSettings.isTiltGesturesEnabled()) {
        if (limitBox.isEnabled()) {
          //当限制区域开启后禁用倾斜手势
          return true;
        }
        gestureHandled = false;
        if (firstPitch) {
          if (mLogEnabled) {
            if (mMapViewImpl != null) {
              String id = "MapViewImpl" + '@' + mMapViewImpl.hashCode();
              LogUtil.info("[gesture]" + id + " onPitchListener pitch:" + pitch);
            }
          }
          firstPitch = false;
        }
        // Only 30% of the delta is applied. For example, a current pitch of 20 and a gesture delta
        // of 10 gives 23.
        final double adjPitch = mMapImpl.getRenderEngine().getPitch() + (pitch * 0.3);
        setPitch(adjPitch);
      }
    }
    return true;
  }

  /**
   * distance is a zoom-level delta added to the engine's current zoom. The new camera keeps the
   * engine's target, tilt and bearing and moves over the given duration. Nothing moves when the
   * engine returns no camera position.
   */
  @Override
  public boolean onMultiTouch(double distance, double x, double y, int duration,
          boolean isMulitiFingersScaled) {
    if (!mMapImpl.isDestroyed("onScaleListener")) {
      if (uiSettings != null && uiSettings.isZoomGesturesEnabled()) {
        double currZoom = mMapImpl.getRenderEngine().getZoom();
        // For example, current zoom 12 with distance 0.5 gives 12.5, which is then floored by the
        // LimitBox (when enabled) and clamped to the map's min/max zoom.
        double newZoom = (currZoom + distance);
        if (limitBox.isEnabled()) {
          newZoom = limitBox.clampZoom(newZoom);
        }
        double zoom = CommonUtils.clampValue((float) newZoom, mMapImpl.getMinZoomLevel(), mMapImpl.getMaxZoomLevel());
        CameraPosition cameraPosition = mMapImpl.getRenderEngine().getCameraPosition();
        if (null != cameraPosition) {
          CameraPosition newCameraPosition = new CameraPosition.Builder()
                  .target(cameraPosition.target)
                  .zoom((float) zoom)
                  .tilt(cameraPosition.tilt)
                  .bearing(cameraPosition.bearing)
                  .build();
          // A multi-finger scale or a zoom-at-center setting skips the pivot swap, so the zoom
          // stays on the current pivot rather than the gesture focus point.
          if ((uiSettings != null && uiSettings.isZoomAtCenterEnabled()) || isMulitiFingersScaled) {
            mMapImpl.getRenderEngine().moveCamera(newCameraPosition, duration);
          } else {
            PointF centerBefore = new PointF((float) x, (float) y);
            PointF pivot = mMapImpl.getRenderEngine().getPivot();
            mMapImpl.getRenderEngine().setPivot(centerBefore, false);
            mMapImpl.getRenderEngine().moveCamera(newCameraPosition, duration);
            mMapImpl.getRenderEngine().setPivot(pivot, false);
          }
        }
        gestureHandled = false;
        if (firstScale) {
          if (mLogEnabled) {
            PointF centerBefore = new PointF((float) x, (float) y);
            if (mMapViewImpl != null) {
              String id = "MapViewImpl" + '@' + mMapViewImpl.hashCode();
              LogUtil.info("[gesture]" + id + " onScaleListener anchor:" + centerBefore + " zoom:" + zoom);
            }
          }
          firstScale = false;
        }
      }
    }
    return true;
  }

  /**
   * Drives marker dragging. Type 0 queries features under the finger with OnDrag and then falls
   * through to dragMarker, as type 1 does. Type 2 ends the drag, and any other type returns false.
   * The drag start itself happens later, in handleQueryResult when the query result arrives.
   */
  @Override
  public boolean onDragState(int x, int y, int type) {
    switch (type) {
      case 0: {
        // 拖拽开始时先查询手指下的要素
        queryRenderedFeatures(x, y, GestureType.OnDrag);
        break;
      }
      case 1: {
        break;
      }
      case 2: {
        return mMapImpl.getOverlayManager().endMarkerDrag();
      }
      default: {
        return false;
      }
    }
    return mMapImpl.getOverlayManager().dragMarker(x, y);
  }

  @Override
  public void onGestureStart() {
  }

  /**
   * A gesture ending while a programmatic camera move is pending cancels it and fires the
   * callback's onCancel. LimitBox.applyBounds also calls this before it repositions the camera.
   */
  @Override
  public void onGestureEnd() {
    if (pendingPosition != null) {
      cancelPendingCallback();
    }
  }

  /**
   * Drops all camera listeners and detaches this object from the gesture manager. Other listeners
   * registered through addGestureListener stay attached.
   */
  public void release() {
    if (cameraChangeListeners != null) {
      cameraChangeListeners.clear();
    }
    mTransformGesture.removeGestureListener(this);
  }

  /**
   * Stores the gesture type, the tapped LatLng and the start time under the key the engine
   * returns, so the observer can match the later result. The stored LatLng is what click listeners
   * and a requery receive.
   */
  private void queryRenderedFeatures(int x, int y, GestureType gestureType) {
    if (mMapImpl.isDestroyed("queryRenderedFeatures")) {
      return;
    }
    MapQueryState queryState =
            new MapQueryState(gestureType, mMapImpl.getProjection().fromScreenLocation(new Point(x, y)), SystemClock.elapsedRealtime());
    queryState.queryKey = mMapImpl.getRenderEngine().queryRenderedFeaturesByOrder(x, y);
    queryStates.put(queryState.queryKey, queryState);
  }

  /**
   * Reads the ';'-separated "aggregate-feature-ids" property of a hit feature and resolves the ids
   * to markers. Returns null when the property is empty.
   */
  private List<Marker> getAggregateMarkers(long queryHandle, int layerIndex) {
    String aggregateIds = mMapImpl.getRenderEngine()
            .getFeatureStringProperty(queryHandle, layerIndex, "aggregate-feature-ids");

    if (TextUtils.isEmpty(aggregateIds)) {
      return null;
    }

    List<String> ids = Arrays.asList(aggregateIds.trim().split(";"));
    if (ids.size() <= 0) {
      return null;
    }

    return mMapImpl.getMarkersByIds(ids);
  }

  /**
   * Resolves one hit feature by its geometry type and reports a statistics event named after the
   * handler that accepted it. When nothing accepts the feature and it has a render-style source
   * layer, the overlay manager's layer-feature click is notified, but the result is still false so
   * handleQueryResult moves on.
   */
  private boolean pickFeature(long queryHandle, int layerIndex, String featureId, LatLng hitPos, PickEvent event) {
    boolean picked = false;
    FeatureType featureType = mMapImpl.getRenderEngine().getFeatureType(queryHandle, layerIndex);
    switch (featureType) {
      case Point:
        if (poiClickListener != null) {
          picked = handlePoiClick(queryHandle, layerIndex);
        }
        if (picked) {
          event.type = "poi";
          mMapImpl.getStatisticsReporter().report(event);
          break;
        }
        // 被拦截的要素直接视为已点中的 marker
        boolean markerPicked = true;
        // POI handling comes first when a POI listener is set. For an id the click interceptor
        // claims, markerPicked stays true, so the feature counts as a picked marker without asking
        // the overlay manager. Otherwise an aggregate feature goes to onAggregateMarkersClick and
        // a single one to onMarkerClick.
        if (!mMapImpl.getClickInterceptor().isIntercepted(featureId)) {
          List<Marker> markerList = getAggregateMarkers(queryHandle, layerIndex);
          if (markerList == null || markerList.isEmpty()) {
            markerPicked = mMapImpl.getOverlayManager().onMarkerClick(featureId, hitPos);
          } else {
            markerPicked = mMapImpl.getOverlayManager().onAggregateMarkersClick(featureId, markerList);
          }
        }
        if (markerPicked) {
          event.type = "marker";
          mMapImpl.getStatisticsReporter().report(event);
        }
        picked = markerPicked;
        break;
      case Line:
        picked = mMapImpl.getOverlayManager().onPolylineClick(featureId, hitPos);
        if (picked) {
          event.type = "polyline";
          mMapImpl.getStatisticsReporter().report(event);
        }
        break;
      case MultiPolygon:
      case Polygon:
        if (aoiClickListener != null) {
          picked = handleAoiClick(queryHandle, layerIndex, hitPos);
        }
        if (picked) {
          event.type = "aoi";
          mMapImpl.getStatisticsReporter().report(event);
          break;
        }
        picked = mMapImpl.getOverlayManager().onPolygonClick(featureId);
        if (picked) {
          event.type = "polygon";
          mMapImpl.getStatisticsReporter().report(event);
        }
        break;
      default:
        break;
    }

    // This branch also runs after a Point feature was not picked as POI or marker, so a plain
    // style-layer label can still raise a layer-feature click.
    if (!picked) {
      String sourceLayer = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex,
          "render-style-sourcelayer");
      if (!TextUtils.isEmpty(sourceLayer)) {
        mMapImpl.getOverlayManager().onLayerFeatureClick(queryHandle, layerIndex, sourceLayer);
      }
    }
    return picked;
  }

  /**
   * Builds a MapAoi from the feature's properties and posts it to the main handler as message 4,
   * with the tap LatLng in the bundle. Returns true once posted. It returns false for non-polygon
   * features, ids starting with "msa-", and features whose "dynamic-disable-touch" property is
   * "1", so pickFeature falls through to onPolygonClick.
   */
  private boolean handleAoiClick(long queryHandle, int layerIndex, LatLng hitPos) {
    FeatureType featureType = mMapImpl.getRenderEngine().getFeatureType(queryHandle, layerIndex);
    String featureId = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "id");
    if (featureType != FeatureType.Polygon && featureType != FeatureType.MultiPolygon) {
      return false;
    }
    if(featureId.startsWith("msa-")){
      return false;
    }
    if(TextUtils.equals(mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "dynamic-disable-touch"),"1")){
      return false;
    }
    String name = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "rendername");
    String extraData = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "extra-data");
    String sourceLayer = mMapImpl.getRenderEngine()
        .getFeatureStringProperty(queryHandle, layerIndex, "maprender-sourcelayer");

    MapAoi mapAoi = new MapAoi(featureId, name, new ArrayList<LatLng>(), extraData);
    mapAoi.setSourceLayer(sourceLayer);

    // The listener is not called here. The main handler receives the AOI and click position
    // through the bundle keys "map_aoi" and "map_aoi_click_lat_lng".
    Message msg = Message.obtain();
    msg.what = 4;
    Bundle data = new Bundle();
    data.putParcelable("map_aoi", mapAoi);
    data.putParcelable("map_aoi_click_lat_lng", hitPos);
    msg.setData(data);
    mMapImpl.getMainHandler().sendMessage(msg);

    return true;
  }

  /**
   * Treats a Point feature as a POI only for accepted source layers, and posts the built MapPoi to
   * the main handler as message 3. Other source layers return false, so pickFeature tries markers
   * next.
   */
  private boolean handlePoiClick(long queryHandle, int layerIndex) {
    String sourceLayer = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "render-style-sourcelayer");
    if (!TextUtils.isEmpty(sourceLayer)) {
      // The fixed list is tested with String.contains, so a sourceLayer passes whenever it appears
      // anywhere inside that semicolon-joined string, including a partial name.
      if (sourceLayer.contains("dynamicsource_") ||
              "sankuai--poiLabel;sankuai--indoor_poi;sankuai--stationLabel;sankuai--aoiLabel;sankuai--placeLabel"
                      .contains(sourceLayer)) {
        String id = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "id");
        String name = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "rendername");
        String extraData = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "extra-data");
        String parentId = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "parent_id");
        double latitude = mMapImpl.getRenderEngine().getFeatureDoubleProperty(queryHandle, layerIndex, "latitude");
        double longtitude = mMapImpl.getRenderEngine().getFeatureDoubleProperty(queryHandle, layerIndex, "longitude");
        // The engine's coordinates are converted into the map's configured coordinate type when
        // required. If conversion returns null, the raw values are kept.
        if (mMapImpl.isCoordinateConvertRequired()) {
          LatLng poiCenter = MTLatLngIOUtils.toLatLng(new double[] { latitude, longtitude}, mMapImpl.getCoordinateType());
          if (poiCenter != null) {
            latitude = poiCenter.latitude;
            longtitude = poiCenter.longitude;
          }
        }
        long floorNum = mMapImpl.getRenderEngine().getFeatureLongProperty(queryHandle, layerIndex, "floornum");
        String floorName = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "floorname");
        long indoorid = mMapImpl.getRenderEngine().getFeatureLongProperty(queryHandle, layerIndex, "indoorid");
        String renderKind = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "renderkind");
        String dataSource = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, "data-source");
        String maprenderSourceLayer = mMapImpl.getRenderEngine()
            .getFeatureStringProperty(queryHandle, layerIndex, "maprender-sourcelayer");
        MapPoi mapPoi = new MapPoi(
            latitude, longtitude, name,
            id, parentId,
            extraData, (int)floorNum, floorName, indoorid);
        mapPoi.setRenderKind(renderKind);
        mapPoi.setDataSource(dataSource);
        mapPoi.setSourceLayer(maprenderSourceLayer);
        mapPoi.setProperties(getFeatureProperties(queryHandle, layerIndex));

        Message msg = Message.obtain();
        msg.what = 3;
        Bundle data = new Bundle();
        data.putParcelable("map_poi", mapPoi);
        msg.setData(data);
        mMapImpl.getMainHandler().sendMessage(msg);
        return true;
      }
    }
    return false;
  }

  /**
   * Collects every typed property named in the comma-separated "__keys__" list into a map.
   * Latitude and longitude are converted to the map's coordinate type, but only when both are
   * stored as Double.
   */
  private Map<String, Object> getFeatureProperties(long queryHandle, int layerIndex) {
    Map<String, Object> properties = new HashMap<>();
    final String featureProperty = "__keys__";
    String rawKeys = mMapImpl.getRenderEngine()
        .getFeatureStringProperty2(queryHandle, layerIndex, featureProperty);
    if (!TextUtils.isEmpty(rawKeys)) {
      String[] keys = rawKeys.trim().split(",");
      for (String key : keys) {
        putFeatureProperty(properties, key, queryHandle, layerIndex);
      }
    }

    boolean requireConvert = mMapImpl.isCoordinateConvertRequired();

    // Converting here keeps the properties map consistent with the already converted latitude and
    // longitude passed to the MapPoi constructor.
    if (requireConvert
        && properties.containsKey("latitude") && properties.containsKey("longitude")) {
      Object latObj = properties.get("latitude");
      Object lonObj = properties.get("longitude");

      if ((latObj instanceof Double) && (lonObj instanceof Double)) {
        LatLng target = MTLatLngIOUtils.toLatLng(new double[] { (Double) latObj, (Double) lonObj}, mMapImpl.getCoordinateType());
        if (target != null) {
          properties.put("latitude", target.latitude);
          properties.put("longitude", target.longitude);
        }
      }
    }

    return properties;
  }

  /**
   * Stores a value under the trimmed key according to the engine's type code: 1 boolean, 2 long, 3
   * double, 4 string. Any other code leaves the key out, and empty keys are skipped.
   */
  private void putFeatureProperty(@NonNull Map<String, Object> properties, String key,
                                  long queryHandle, int layerIndex) {
    if (TextUtils.isEmpty(key)) {
      return;
    }
    String formatKey = key.trim();
    int valueType = mMapImpl.getRenderEngine().getFeaturePropertyType(queryHandle, layerIndex, formatKey);

    switch (valueType) {
      case 1:
        boolean boolValue = mMapImpl.getRenderEngine().getFeatureBooleanProperty(queryHandle, layerIndex, formatKey);
        properties.put(formatKey, boolValue);
        break;
      case 2:
        long longValue = mMapImpl.getRenderEngine().getFeatureLongProperty(queryHandle, layerIndex, formatKey);
        properties.put(formatKey, longValue);
        break;
      case 3:
        double doubleValue = mMapImpl.getRenderEngine().getFeatureDoubleProperty(queryHandle, layerIndex, formatKey);
        properties.put(formatKey, doubleValue);
        break;
      case 4:
        String stringValue = mMapImpl.getRenderEngine().getFeatureStringProperty(queryHandle, layerIndex, formatKey);
        properties.put(formatKey, stringValue);
        break;
    }
  }

  /**
   * Walks the hit features in engine order and stops at the first one that is handled. Drag
   * queries only try to start a marker drag. Click queries try pickFeature. Clicks that hit
   * nothing end in onMapClick with the originally tapped LatLng.
   */
  private void handleQueryResult(MapQueryState queryState) {
    PickEvent pickEvent = new PickEvent();
    pickEvent.queryType = "rect";
    pickEvent.duration = SystemClock.elapsedRealtime() - queryState.startTime;
    int count = mMapImpl.getRenderEngine().getFeatureNum(queryState.queryHandle);
    boolean handled = false;
    for (int i = 0; !handled && i < count; ++i) {
      String id = mMapImpl.getRenderEngine().getFeatureStringProperty(queryState.queryHandle, i, "id");
      switch (queryState.gestureType) {
        case OnDrag: {
          handled = mMapImpl.getOverlayManager().startMarkerDrag(id);
          if (handled) {
            pickEvent.type = "marker";
            mMapImpl.getStatisticsReporter().report(pickEvent);
          }
          break;
        }
        default:
          handled = pickFeature(queryState.queryHandle, i, id, queryState.location, pickEvent);
          // When the overlay manager asks for a requery, a fresh click query is issued at the
          // screen position of the original tap and this pass returns at once. onPickFinished and
          // the map-click fallback then come only from the requery's result.
          if (!handled && mMapImpl.getOverlayManager().needsRequery()) {
            Point point = mMapImpl.getProjection().toScreenLocation(queryState.location);
            queryRenderedFeatures(point.x, point.y, GestureType.OnClick);
            return;
          }
          break;
      }
    }

    // onPickFinished runs after both drag and click passes. Only an unhandled click reaches the
    // map click listener and notifier.
    mMapImpl.getOverlayManager().onPickFinished();
    if (queryState.gestureType != GestureType.OnDrag && !handled) {
      if (clickListener != null && queryState.location != null) {
        clickListener.onMapClick(queryState.location);
      }
      mMapImpl.getOverlayManager().getMapClickNotifier().onMapClick();
    }
  }

  public void setUiSettings(UiSettingsImpl uiSettings) {
    this.uiSettings = uiSettings;
  }

  public void setTouchListener(MapTouchListener listener){
    this.touchListener = listener;
  }

  public void setClickListener(MTMap.OnMapClickListener listener) {
    this.clickListener = listener;
  }

  public void setLongClickListener(MTMap.OnMapLongClickListener listener) {
    this.longClickListener = listener;
  }

  public void setPoiClickListener(MTMap.OnMapPoiClickListener listener) {
    this.poiClickListener = listener;
  }

  public void addCameraChangeListener(MTMap.OnCameraChangeListener listener) {
    cameraChangeListeners.add(listener);
  }

  public void addGestureListener(IGestureListener listener, boolean first) {
    mTransformGesture.addGestureListener(listener, first);
  }

  public void removeGestureListener(IGestureListener listener) {
    mTransformGesture.removeGestureListener(listener);
  }

  public MapGestureManager getGestureManager() {
    return mTransformGesture;
  }

  public boolean onTouchEvent(MotionEvent event) {
    return mTransformGesture.onTouchEvent(event);
  }

  /**
   * A move is an animateCamera call with duration 0 in DEFAULT mode, so it shares the same
   * callback and cancellation rules.
   */
  public void moveCamera(CameraUpdate update, MTMap.CancelableCallback callback) {
    animateCamera(update, 0L, callback, TransitionMode.DEFAULT);
  }

  /**
   * 将镜头移动到给定的目标位置
   * @param update CameraUpdate对象
   */
  public synchronized void animateCamera(CameraUpdate update , long durationms, MTMap.CancelableCallback callback, TransitionMode mode) {
    // Returns without touching the callback when the map is destroyed, the engine or update is
    // missing, or the engine reports a negative size.
    IRenderEngine engine = mMapImpl.getRenderEngine();
    if (mMapImpl.isDestroyed("animateCamera") || engine == null || update == null || engine.getWidth()< 0 || engine.getHeight() < 0) {
      return;
    }
    // gestureHandled is still true only when no gesture handler has cleared it since the last
    // onDown. In that case event 200 is sent to the map view before the move.
    if(gestureHandled && mMapViewImpl != null){
      if (mLogEnabled) {
          String id = "MapViewImpl" + '@' + mMapViewImpl.hashCode();
          LogUtil.info("[gesture]" + id + " animateCamera CameraUpdate:{" + update +"} , durationMs:"+ durationms);
      }
      mMapViewImpl.sendEvent(200, null);
    }
    CameraUpdateMessage cameraUpdate = update.getCameraUpdateMessage();
    float left = 0;
    float top = 0;
    float right = 0;
    float bottom = 0;
    // 锚点存在时以锚点到屏幕四边的距离作为 padding
    PointF nvPoint = engine.getPivot();
    // Example with the pivot at (300, 500) on a 1080×1920 engine: padding is left 300, top 500,
    // right 780, bottom 1420. Bounds-rect and padded-position updates are excluded because they
    // carry their own framing, and padded positions supply explicit paddings in the next branch.
    if (null != nvPoint && anchorEnabled
        && cameraUpdate.type != CameraUpdateMessage.CameraUpdateType.NEW_LATLNG_BOUNDS_RECT
        && cameraUpdate.type != CameraUpdateMessage.CameraUpdateType.NEW_CAMERA_POSITION_WITH_PADDING) {
      left = nvPoint.x;
      top = nvPoint.y;
      right = engine.getWidth() - nvPoint.x;
      bottom = engine.getHeight() - nvPoint.y;
    } else if(cameraUpdate.type == CameraUpdateMessage.CameraUpdateType.NEW_CAMERA_POSITION_WITH_PADDING) {
      left = cameraUpdate.paddingLeft;
      top = cameraUpdate.paddingTop;
      right = cameraUpdate.paddingRight;
      bottom = cameraUpdate.paddingBottom;
    }
    CameraPosition cameraPosition = toCameraPosition(mMapImpl.getRenderEngine(), update);
    // A still-active earlier callback is cancelled before the new one is stored, so it gets
    // onCancel and is not overwritten silently. The running engine animation is cancelled as well.
    if (!callbackCancelled)
    {
      cancelPendingCallback();
    }
    // An update type that toCameraPosition cannot map yields null, and then nothing moves. The
    // earlier callback has already been cancelled by this point.
    if (cameraPosition != null) {
      pendingPosition = cameraPosition;
      //多次调用需要更新对应回调--pendingCallback
      if (callback != null) {
        callbackCancelled = false;
        pendingCallback = callback;
      }
      // Only the zoom is floored by the LimitBox. A NaN zoom passes through unchanged, and target,
      // tilt and bearing are not clamped here.
      cameraPosition = new CameraPosition(cameraPosition.target,
              limitBox.isEnabled() && !Float.isNaN(cameraPosition.zoom) ? (float) limitBox.clampZoom(cameraPosition.zoom) : cameraPosition.zoom,
              cameraPosition.tilt, cameraPosition.bearing);

      // The pivot is cleared for the engine call so positioning follows the padding array, and it
      // is restored afterwards for gestures.
      PointF originalAnchor = mMapImpl.getRenderEngine().getPivot();
      mMapImpl.getRenderEngine().setPivot(null, false);

      float[] allPadding = {left, top, right, bottom};

      // Only ZOOM_OUT_IN and DEFAULT move the camera. Any other mode leaves the callback pending
      // without an engine move.
      switch (mode) {
        case ZOOM_OUT_IN:
          mMapImpl.getRenderEngine().flyTo(cameraPosition, allPadding,(int) durationms);
          break;
        case DEFAULT:
          mMapImpl.getRenderEngine().setCameraPosition(cameraPosition, allPadding,(int) durationms);
          break;
        default:
          break;
      }
      mMapImpl.getRenderEngine().setPivot(originalAnchor, false);
    }
  }

  public void setDefaultPosition(CameraPosition defaultPosition) {
    this.defaultPosition = defaultPosition;
  }

  /**
   * Clears the pending position and cancels any engine animation every time it is called. onCancel
   * fires at most once per stored callback, because callbackCancelled is set before the call.
   */
  private void cancelPendingCallback() {
    MTMap.CancelableCallback callback = pendingCallback;
    pendingPosition = null;
    if(mMapImpl.getRenderEngine() != null){
      mMapImpl.getRenderEngine().cancelAnimation();
    }
    if (callback != null && !callbackCancelled)
    {
      callbackCancelled = true;
      pendingCallback = null;
      callback.onCancel();
    }
  }

  /**
   * Moves the camera at once to the options' position, or to defaultPosition when none is given,
   * and records it as lastPosition. LimitBox.applyBounds compares against that value.
   */
  public void applyOptions(MapViewOptions options) {
    if (options != null && options.getCameraPosition() != null) {
      CameraPosition position = options.getCameraPosition();
      if (mMapImpl.getRenderEngine() != null) {
        mMapImpl.getRenderEngine().moveCamera(position, 0);
      }
      lastPosition = position;
    } else {
      if (mMapImpl.getRenderEngine() != null) {
        mMapImpl.getRenderEngine().moveCamera(defaultPosition, 0);
      }
      lastPosition = defaultPosition;
    }
  }

  /**
   * 将CameraUpdate对象转化为CameraPosition
   * @param render 渲染引擎
   * @param update CameraUpdate对象
   * @return CameraPosition/null
   */
  public static CameraPosition toCameraPosition(IRenderEngine render, CameraUpdate update) {
    CameraPosition cameraPosition = null;
    CameraUpdateMessage message = update.getCameraUpdateMessage();
    switch (message.type) {
      case NEW_LATLNG:
      case NEW_CAMERA_POSITION:
      case NEW_CAMERA_POSITION_WITH_PADDING:
      case NEW_LATLNG_ZOOM:
        cameraPosition = new CameraPositionUpdate(message).getCameraPosition(render);
        break;
      case ZOOM_OUT:
      case ZOOM_IN:
      case ZOOM_TO:
      case ZOOM_BY:
        cameraPosition = new CameraZoomUpdate(message).getCameraPosition(render);
        break;
      case SCROLL_BY:
        cameraPosition = new CameraMoveUpdate(message).getCameraPosition(render);
        break;
      case CHANGE_TILT:
        cameraPosition = new CameraTiltUpdate(message).getCameraPosition(render);
        break;
      case NEW_LATLNG_BOUNDS:
      case NEW_LATLNG_BOUNDS_RECT:
      case NEW_LATLNG_BOUNDS_WITH_PIXEL:
        cameraPosition = new CameraBoundsUpdate(message).getCameraPosition(render);
        break;
      // Update types not listed here yield null, which callers treat as no move.
      default:
        break;
    }
    return cameraPosition;
  }

  /**
   * lastPosition is updated on every report. States 4 and 6 mark the camera as moving and cancel a
   * pending finish. States 4 and 5 notify onCameraChange. State 5 after motion arms the delayed
   * finish check. State 2 posts onGestureStart to every registered gesture listener.
   */
  @Override
  public void onCameraStateChanged(int state, CameraPosition position) {
    lastPosition = position;
    if (state == 6 || state == 4) {
      lastChangeTime = System.currentTimeMillis();
      cameraMoving = true;
      finishPending = false;
    }

    if (state == 4 || state == 5) {
      if ((cameraChangeListeners != null) && (cameraChangeListeners.size() > 0)) {
        for (MTMap.OnCameraChangeListener listener : cameraChangeListeners) {
          if (listener != null) {
             listener.onCameraChange(position);
          }
        }
      }
      // computeScreenBounds depends on the current projection, so the engine's limit region is
      // recomputed for each change, including zoom changes.
      if(limitBox!=null&&limitBox.isEnabled()){
        //相机移动时在渲染引擎内重设限制范围
        limitBox.applyEngineBounds(limitBox.bounds);
      }
    }

    // The finish check is armed once per movement: cameraMoving is cleared and finishPending set,
    // so repeated state-5 reports do not schedule it again until motion restarts.
    if (state == 5 && cameraMoving && !finishPending) {
      cameraMoving = false;
      finishPending = true;
      lastChangeTime = System.currentTimeMillis();
      scheduleCameraCheck();
    }


    if (state == 2) {
      ThreadUtil.post(new Runnable() {
        @Override
        public void run() {
          for (IGestureListener listener : mTransformGesture.getGestureListeners()) {
            listener.onGestureStart();
          }
        }
      });
    }
  }

  /**
   * Applies the pitch immediately while keeping the engine's current zoom and bearing. The null
   * target leaves the target to the engine.
   */
  public void setPitch(double pitch){
    mMapImpl.getRenderEngine().moveCamera(
            new CameraPosition(null, (float) mMapImpl.getRenderEngine().getZoom(),
                    (float) pitch, (float) mMapImpl.getRenderEngine().getBearing()), 0);
  }

  /**
   * Holds the restricted area and the lowest zoom allowed inside it. Transform consults it in
   * gestures and in animateCamera only while boxEnabled is true.
   */
  public static class LimitBox {
    public final MapImpl mapImpl;
    public final Transform transform;
    public boolean boxEnabled;
    public LatLngBounds bounds;
    public RestrictBoundsFitMode fitMode;
    /**
     * Lowest zoom clampZoom allows. It is set to the zoom that fits the bounds when bounds are
     * applied, and reset to 2.0 whenever the box is disabled or new bounds are set.
     */
    public float minZoom = 2.0f;

    public LimitBox(MapImpl map, Transform transform) {
      this.mapImpl = map;
      this.transform = transform;
    }

    /**
     * Moves each corner of the bounds toward the interior by half the render width and height in
     * screen space, then converts back with the current projection. The result is the region
     * isCenterInBounds tests the screen centre against, and the engine receives it as its limit
     * bounds. Returns null without a projection.
     */
    private LatLngBounds computeScreenBounds(LatLngBounds bounds) {
      Projection projection = mapImpl.getProjection();
      IRenderEngine render = mapImpl.getRenderEngine();
      if (projection == null) {
        return null;
      }
      Point leftTop = projection.toScreenLocation(bounds.northeast);
      Point rightDown = projection.toScreenLocation(bounds.southwest);
      LatLng sw = projection.fromScreenLocation(new Point((int) (leftTop.x - render.getWidth() / 2.0f),
              (int) (leftTop.y + render.getHeight() / 2.0f)));
      LatLng ne = projection.fromScreenLocation(new Point((int) (rightDown.x + render.getWidth() / 2.0f),
              (int) (rightDown.y - render.getHeight() / 2.0f)));
      return new LatLngBounds(sw, ne);
    }

    /**
     * Trims the bounds in spherical Mercator space so their aspect ratio matches the render
     * surface, along one axis chosen by the mode. Bounds that already fit on the chosen axis are
     * returned unchanged.
     */
    private LatLngBounds fitBoundsToMode(LatLngBounds bounds, RestrictBoundsFitMode mode) {
      IRenderEngine render = mapImpl.getRenderEngine();
      SphericalMercatorProjection mercatorProj = SphericalMercatorProjection.WORLD_PROJECTION;

      PointD preferLeftTop = mercatorProj.toPoint(bounds.northeast);
      PointD preferRightDown = mercatorProj.toPoint(bounds.southwest);
      // ratio compares the bounds' width/height with the screen's width/height, so a value below 1
      // means the bounds are relatively taller than the screen and above 1 means relatively wider.
      double ratio = (preferLeftTop.x - preferRightDown.x)
              / (preferRightDown.y - preferLeftTop.y)
              / ((double) render.getWidth() / (double) render.getHeight());
      PointD lt = null;
      PointD rd = null;
      // Example: bounds 100×300 units on a 1000×2000 screen give ratio 0.667. prefer is
      // 100·2000/1000 = 200, and cut is (300−200)/2 = 50, which is trimmed from top and bottom.
      if (mode == RestrictBoundsFitMode.FIT_WIDTH) {
        if (ratio < 1) {
          double prefer = (preferLeftTop.x - preferRightDown.x)
                  * (double) render.getHeight() / (double) render.getWidth();
          double cut =
                  (preferRightDown.y - preferLeftTop.y - prefer) / 2;
          lt = new PointD(preferLeftTop.x, preferLeftTop.y + cut);
          rd = new PointD(preferRightDown.x, preferRightDown.y - cut);
        }
      } else {
        // Every mode other than FIT_WIDTH uses this branch. Relatively wider bounds lose equal
        // amounts from left and right until the width matches the screen aspect.
        if (ratio > 1) {
          double prefer = (preferRightDown.y - preferLeftTop.y)
                  * (double) render.getWidth() / (double) render.getHeight();
          double cut =
                  ((preferLeftTop.x - preferRightDown.x) - prefer) / 2;
          lt = new PointD(preferLeftTop.x - cut, preferLeftTop.y);
          rd = new PointD(preferRightDown.x + cut, preferRightDown.y);
        }
      }
      // lt or rd is null exactly when the chosen axis needed no trimming.
      if (lt == null || rd == null) {
        return bounds;
      }
      LatLng newPreferLt = mercatorProj.toLatLng(rd);
      LatLng newPreferRd = mercatorProj.toLatLng(lt);
      return new LatLngBounds(newPreferLt, newPreferRd);
    }

    /**
     * Projects the bounds to a screen rectangle: left and bottom come from the southwest corner,
     * and top and right from the northeast corner.
     */
    private RectF toScreenRect(LatLngBounds bounds) {
      PointF point = new PointF(mapImpl.getProjection().toScreenLocation(bounds.northeast));
      PointF point2 = new PointF(mapImpl.getProjection().toScreenLocation(bounds.southwest));
      return new RectF(point2.x, point.y, point.x, point2.y);
    }

    /**
     * Reports whether the screen centre lies inside the inset region computed from the stored
     * bounds. Returns false when the map is destroyed or the projection fails.
     */
    private boolean isCenterInBounds() {
      if (mapImpl.isDestroyed("isCenterInCenterLimitBounds")) {
        return false;
      }
      Projection projection = mapImpl.getProjection();
      IRenderEngine render = mapImpl.getRenderEngine();
      LatLngBounds nb = computeScreenBounds(bounds);
      LatLng center =
              projection.fromScreenLocation(new Point(render.getWidth() / 2, render.getHeight() / 2));
      return nb != null && center != null && nb.contains(center);
    }

    /**
     * A null target disables the box and clears the engine limit. Otherwise the camera is
     * repositioned if needed, the engine limit region is installed, minZoom becomes the zoom that
     * fits the target, and the box is enabled.
     */
    private void applyBounds(LatLngBounds target, boolean animate) {
      if (target == null) {
        setEnabled(false);
        mapImpl.getRenderEngine().setLimitBounds(null);
        return;
      }
      CameraPosition position = mapImpl.calculateCameraPosition(target, null);
      //没获取到相机信息时直接返回
      if (position == null) {
        return;
      }
      // The camera moves when animation is requested, when the current zoom is below the fitting
      // zoom, or when the centre is outside the region. The move is immediate with tilt and
      // bearing reset to 0, and it is skipped if the fitted position equals the last known camera.
      boolean shouldClicp = animate || mapImpl.getRenderEngine().getZoom() < position.zoom || !isCenterInBounds();
      if (shouldClicp && !position.equals(transform.lastPosition)) {
        transform.onGestureEnd();
        mapImpl.getRenderEngine().moveCamera(
                new CameraPosition(
                        position.target, position.zoom, 0, 0),
                0);
      }
      // The engine limit is built from the stored bounds field, not from the fitted target.
      applyEngineBounds(bounds);
      minZoom = position.zoom;
      setEnabled(true);
    }

    /**
     * Skips when the engine has no size, because the half-screen inset would be meaningless at
     * 0×0. Onl a non-null inset region is installed.
     */
    public void applyEngineBounds(LatLngBounds target){
      if (mapImpl.getRenderEngine() == null || target == null) {
        return;
      }
      if(mapImpl.getRenderEngine().getWidth()==0||mapImpl.getRenderEngine().getHeight()==0){
        //引擎尺寸未初始化时跳过计算
        return;
      }
      LatLngBounds nb = computeScreenBounds(target);
      if(nb!=null){
        mapImpl.getRenderEngine().setLimitBounds(nb);
      }
    }

    private void resetMinZoom() {
      minZoom = 2.0f;
    }

    public boolean isEnabled() {
      return boxEnabled;
    }

    /**
     * Disabling resets minZoom to 2.0, so clampZoom stops enforcing the old bounds' zoom.
     */
    public void setEnabled(boolean mLimitEnabled) {
      this.boxEnabled = mLimitEnabled;
      if (!mLimitEnabled) {
        resetMinZoom();
      }
    }

    /**
     * Corrects a scroll distance so the viewport, shifted by that distance, stays inside the limit
     * rectangle in current screen coordinates. If the viewport already contains the limit
     * rectangle, it returns (0, 0), and it returns (0, 0) when the map is destroyed.
     */
    public float[] clampMoveDistance(float moveX, float moveY) {
      if (mapImpl.isDestroyed("aptMoveDistance")) {
        return new float[] { 0, 0};
      }
      IRenderEngine render = mapImpl.getRenderEngine();
      //限制范围的RectF
      RectF limitRectF = toScreenRect(bounds);
      //--下一步即将在的范围
      RectF targetRectF =
              new RectF(moveX, moveY, render.getWidth() + moveX, render.getHeight() + moveY);

      //目标范围完全在限制范围内--不修正
      if (limitRectF.contains(targetRectF)) {
        return new float[] { moveX, moveY};
      }
      //目前范围大于限制范围--不进行移动X/Y
      if (targetRectF.contains(limitRectF)) {
        LogUtil.warn("aptMoveDistance with wrong target rect, targetRectF contains limitRectF");
        return new float[] { 0, 0};
      }
      //判断位移X/Y--以矫正合适的移动距离
      if (targetRectF.left < limitRectF.left) {
        // Example: limit left at −100 and a requested moveX of −150 puts the target's left at
        // −150. The correction adds 50, so moveX becomes −100.
        moveX += limitRectF.left - targetRectF.left;
      } else if (targetRectF.right > limitRectF.right) {
        moveX -= targetRectF.right - limitRectF.right;
      }

      if (targetRectF.top < limitRectF.top) {
        moveY += limitRectF.top - targetRectF.top;
      } else if (targetRectF.bottom > limitRectF.bottom) {
        moveY += limitRectF.bottom - targetRectF.bottom;
      }
      // On an axis where the limit rectangle is narrower than the screen, any movement along that
      // axis is cancelled.
      if (limitRectF.width() < targetRectF.width()) {
        moveX = 0;
      }
      if (limitRectF.height() < targetRectF.height()) {
        moveY = 0;
      }
      return new float[] { moveX, moveY};
    }

    /**
     * Applies only a lower bound. The upper limit is applied by callers through the map's max
     * zoom.
     */
    public double clampZoom(double zoom) {
      zoom = Math.max(zoom, minZoom);
      return zoom;
    }

    /**
     * Replaces the restriction: minZoom and the engine limit are reset first, then invalid bounds
     * or an unsized engine disable the box. Otherwise the raw bounds and mode are stored and the
     * aspect-fitted bounds are applied.
     */
    public void updateBounds(LatLngBounds newBounds, RestrictBoundsFitMode mode,
            boolean animate) {
      if (mapImpl.isDestroyed("updateLimitBox")) {
        return;
      }
      resetMinZoom();
      //重置渲染引擎的限制范围
      IRenderEngine render = mapImpl.getRenderEngine();
      render.setLimitBounds(null);
      if (newBounds == null
          || !newBounds.isValid()
          || render.getWidth() == 0
          || render.getHeight() == 0) {
        setEnabled(false);
        return;
      }

      this.bounds = newBounds;
      this.fitMode = mode;
      LatLngBounds fittedBounds = fitBoundsToMode(newBounds, mode);
      applyBounds(fittedBounds, animate);
    }

    /**
     * Sets engine limits and camera without enabling the box or storing the bounds field. Gesture
     * clamping therefore stays off unless it was enabled earlier. A null newBounds only clears the
     * engine limit.
     */
    public void setBounds(LatLngBounds newBounds,
            RestrictBoundsFitMode mode) {
      IRenderEngine render = mapImpl.getRenderEngine();
      if (render == null) {
        return;
      }
      resetMinZoom();
      //恢复为初始状态
      render.setLimitBounds(null);
      if (newBounds == null) {
        return;
      } else {
        LatLngBounds fittedBounds = fitBoundsToMode(newBounds, mode);
        CameraPosition position = mapImpl.calculateCameraPosition(fittedBounds, null);
        if (position == null) {
          return;
        }

        // The engine gets the raw bounds, while the camera goes to the position computed from the
        // aspect-fitted bounds.
        render.setLimitBounds(newBounds);
        render.moveCamera(position, 0);

        minZoom = position.zoom;
      }
    }
  }

  public void setAoiClickListener(MTMap.OnMapAoiClickListener aoiClickListener) {
    this.aoiClickListener = aoiClickListener;
  }

  /**
   * Immediate variant: the engine limit and camera are set, but the box's enabled flag is not
   * changed.
   */
  public void setLimitBounds(LatLngBounds latLngBounds,
          RestrictBoundsFitMode mode) {
    limitBox.setBounds(latLngBounds, mode);
  }

  /**
   * Goes through updateBounds, which enables the box and may move the camera to fit.
   */
  public void setLimitBoundsAnimated(LatLngBounds latLngBounds,
          RestrictBoundsFitMode mode, boolean animate) {
    limitBox.updateBounds(latLngBounds, mode, animate);
  }

  public enum GestureType {
    OnClick,
    OnDrag
  }

  /**
   * Per-query record that carries a tap or drag from queryRenderedFeatures to handleQueryResult.
   * queryKey is set from the engine request, and queryHandle is set when the result arrives.
   */
  public static class MapQueryState {
    public long queryKey;
    public long queryHandle;
    public GestureType gestureType;
    public LatLng location;
    public long startTime;
    public MapQueryState(GestureType gestureType, LatLng location, long startTime) {
      this.gestureType = gestureType;
      this.location = location;
      this.startTime = startTime;
    }
  }

  public final MapImpl mMapImpl;
  public final MapViewImpl mMapViewImpl;
  /**
   * Pending queries keyed by the engine's query key. Each entry is removed when its result
   * arrives.
   */
  public final Map<Long, MapQueryState> queryStates = new HashMap<>();

  public MTMap.OnMapClickListener clickListener;
  public MTMap.OnMapLongClickListener longClickListener;
  public MTMap.OnMapPoiClickListener poiClickListener;
  public MTMap.OnMapAoiClickListener aoiClickListener;

  public MapTouchListener touchListener;

  /**
   * Camera used by applyOptions when the options carry no position: zoom 10, bearing 0.
   */
  public CameraPosition defaultPosition = new CameraPosition.Builder().target(InnerConstant.beijingCenter)
          .zoom(10).bearing(0).build();

  //缩放动画锚点
  public boolean anchorEnabled = true;
  /**
   * A copy-on-write list, so listeners can be added while the camera-change and finish loops
   * iterate over it.
   */
  public volatile CopyOnWriteArrayList<MTMap.OnCameraChangeListener> cameraChangeListeners = new CopyOnWriteArrayList<>();
  public volatile MTMap.CancelableCallback pendingCallback;
  public volatile CameraPosition pendingPosition;
  // 回调中断标记
  public volatile boolean callbackCancelled = false;
  /**
   * True after the finger lifts or cancels and false while it moves. The finish check is posted
   * only when it is true.
   */
  public volatile boolean touching = true;
  public volatile boolean cameraMoving = false;
  /**
   * Set when motion stops after a state-5 report and cleared by the finish check or by new motion.
   * It gates scheduleCameraCheck.
   */
  public volatile boolean finishPending = false;
  public volatile long lastChangeTime = 0;
  public final MapGestureManager mTransformGesture;
  public UiSettingsImpl uiSettings;
  public final LimitBox limitBox;
  public volatile CameraPosition lastPosition;

  /**
   * Overwritten in the constructor from the map config, so this default only holds before
   * construction finishes.
   */
  public boolean mLogEnabled = DEBUG;
  public final float density;

  /**
   * Each flag is reset in onDown and cleared by its gesture's first log, so each gesture type logs
   * once per touch.
   */
  public boolean firstFling = true;
  public boolean firstScroll = true;
  public boolean firstScale = true;
  public boolean firstRotate = true;
  public boolean firstPitch = true;
  /**
   * Reset to true in onDown and cleared by any gesture that acts. animateCamera sends event 200 to
   * the map view only while it is still true.
   */
  public boolean gestureHandled = true;
}
