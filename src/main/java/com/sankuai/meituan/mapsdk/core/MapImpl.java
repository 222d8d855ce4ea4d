/*
 * The constructor builds the parts in dependency order: a render engine at a fixed starting
 * camera, a main-looper handler, the layer manager that the annotation and location managers both
 * draw into, then the transform, which receives the UI settings once both exist. Camera moves and
 * zoom controls go through the transform. The nested classes give other components narrow handles:
 * reading and animating the camera, zooming, passing overlay clicks and drags to the annotation
 * manager, telling listeners of bare-map clicks, and booking statistics and resume times. The
 * destroyed flag, set once by onDestroy after teardown, keeps queued click messages from reaching
 * listeners.
 */
package com.sankuai.meituan.mapsdk.core;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sankuai.meituan.mapsdk.core.annotations.AnnotationManager;
import com.sankuai.meituan.mapsdk.core.camera.CameraBoundsUpdate;
import com.sankuai.meituan.mapsdk.core.location.LocationManager;
import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.core.render.RenderEngine;
import com.sankuai.meituan.mapsdk.core.render.egl.GLThread;
import com.sankuai.meituan.mapsdk.core.statistics.StatisticsEvent;
import com.sankuai.meituan.mapsdk.core.utils.ZoomUtil;
import com.sankuai.meituan.mapsdk.core.widgets.ScreenUIManager;
import com.sankuai.meituan.mapsdk.maps.AbsMTMap;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateMessage;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMarker;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.CoordinateType;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.MapAoi;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.Projection;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The map of one map view over the native renderer: it owns the renderer's engine, the layers and
 * overlays (annotation manager), the camera and gestures (transform), the UI settings, the user's
 * location layer and the screen UIs, and hands the renderer's clicks to the listeners on the main
 * thread.
 */
public class MapImpl extends AbsMTMap {
    /**
     * Log tag for the destroyed warning, the method-call record and the statistics lines.
     */
    private static final String TAG = "MapImpl";
    /** Messages of the main handler: a POI or an area of the base map was clicked. */
    public static final int MSG_POI_CLICK = 3;
    /**
     * Its bundle carries the area under "map_aoi" and the clicked point under
     * "map_aoi_click_lat_lng".
     */
    public static final int MSG_AOI_CLICK = 4;
    /**
     * Starting values of minZoomLevel and maxZoomLevel.
     */
    public static final float MIN_ZOOM = 2;
    public static final float MAX_ZOOM = 20;

    /** The map types a map view can be made with. */
    public static final class MapType {
        public static final String DEFAULT = "default";

        private MapType() {
        }
    }

    public final MapViewImpl mapView;
    public final String mapKey;
    /**
     * A System.nanoTime reading taken when the map is built; it only compares meaningfully with
     * other nanoTime readings of the same process.
     */
    public final long mapStamp = System.nanoTime();
    /**
     * The same instance is handed to the render engine in the constructor.
     */
    public final ZoomUtil zoomUtil = new ZoomUtil();
    public final IRenderEngine renderEngine;
    public final LayerManager layerManager;
    public final ScreenUIManager screenUIManager;
    public final AnnotationManager annotationManager;
    public final Transform transform;
    public final UiSettingsImpl uiSettings;
    public final LocationManager locationManager;
    public final CameraController cameraController = new CameraController();
    public final MapController mapController = new MapController();
    public final OverlayManager overlayManager = new OverlayManager();
    public final StatisticsReporter statisticsReporter = new StatisticsReporter();
    public final PerformanceMonitor performanceMonitor = new PerformanceMonitor();
    public final ClickInterceptor clickInterceptor = new ClickInterceptor();
    public final Handler mainHandler;
    /**
     * Never null: setCoordinateType turns null into DEFAULT.
     */
    public CoordinateType coordinateType = CoordinateType.DEFAULT;
    /**
     * Null until setGLThread is called.
     */
    public GLThread glThread;
    /**
     * Volatile so that a read on another thread sees onDestroy's write.
     */
    public volatile boolean destroyed;
    public float minZoomLevel = MIN_ZOOM;
    public float maxZoomLevel = MAX_ZOOM;

    public MapImpl(MapViewImpl mapView, String mapKey) {
        this.mapView = mapView;
        // A null key becomes "", so getConfigKey never returns null.
        this.mapKey = mapKey != null ? mapKey : "";
        // The starting camera looks at the Beijing centre at zoom 10, with both angles 0.
        renderEngine = new RenderEngine(new CameraPosition(InnerConstant.beijingCenter, 10f, 0f, 0f));
        renderEngine.setZoomUtil(zoomUtil);
        // Bound to the main looper, so the click listeners run on the main thread whichever thread
        // posts the message.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatchMainMessage(msg);
            }
        };
        // Created before the annotation and location managers, which both receive it.
        layerManager = new LayerManager();
        screenUIManager = new ScreenUIManager(this);
        annotationManager = new AnnotationManager(layerManager, this);
        transform = new Transform(this, mapView);
        uiSettings = new UiSettingsImpl(this);
        // The transform is built before the settings exist, so it receives them here, once both
        // are built.
        transform.setUiSettings(uiSettings);
        locationManager = new LocationManager(layerManager, this);
    }

    /** Delivers the clicks on the base map's POIs and areas that the transform found. */
    void dispatchMainMessage(Message msg) {
        // A message still queued when the map is destroyed is dropped here.
        if (destroyed) {
            return;
        }
        Bundle data = msg.getData();
        // With no listener set for its kind, the message is dropped.
        if (msg.what == MSG_POI_CLICK && transform.poiClickListener != null) {
            MapPoi mapPoi = data.getParcelable("map_poi");
            transform.poiClickListener.onMapPoiClick(mapPoi);
        } else if (msg.what == MSG_AOI_CLICK && transform.aoiClickListener != null) {
            MapAoi mapAoi = data.getParcelable("map_aoi");
            LatLng latLng = data.getParcelable("map_aoi_click_lat_lng");
            transform.aoiClickListener.onMapAoiClick(mapAoi, latLng);
        }
    }

    public IRenderEngine getRenderEngine() {
        return renderEngine;
    }

    public MapViewImpl getMapView() {
        return mapView;
    }

    public String getConfigKey() {
        return mapKey;
    }

    public long getMapStamp() {
        return mapStamp;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public ScreenUIManager getScreenUIManager() {
        return screenUIManager;
    }

    public ScreenUIManager getScreenUiManager() {
        return screenUIManager;
    }

    public AnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    public Transform getTransform() {
        return transform;
    }

    public UiSettingsImpl getUiSettings() {
        return uiSettings;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    public MapController getMapController() {
        return mapController;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public StatisticsReporter getStatisticsReporter() {
        return statisticsReporter;
    }

    public PerformanceMonitor getPerformanceMonitor() {
        return performanceMonitor;
    }

    public ClickInterceptor getClickInterceptor() {
        return clickInterceptor;
    }

    public GLThread getGLThread() {
        return glThread;
    }

    public void setGLThread(GLThread glThread) {
        this.glThread = glThread;
    }

    public CoordinateType getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(CoordinateType coordinateType) {
        // Null falls back to DEFAULT.
        this.coordinateType = coordinateType != null ? coordinateType : CoordinateType.DEFAULT;
    }

    /** True when points reach the map in another coordinate system than its own. */
    public boolean isCoordinateConvertRequired() {
        // For example, a coordinate type other than DEFAULT makes this true.
        return coordinateType != CoordinateType.DEFAULT;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /** True (and logged with the caller's name) once the map is destroyed. */
    public boolean isDestroyed(String caller) {
        // Logs a warning on each call made after destruction.
        if (destroyed) {
            Log.w(TAG, caller + ": the map is destroyed");
        }
        return destroyed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public CameraPosition getCameraPosition() {
        return renderEngine.getCameraPosition();
    }

    public Projection getProjection() {
        // A new Projection per call, fixed to the camera, size and pivot of that moment.
        return new Projection(renderEngine.getCameraPosition(), renderEngine.getWidth(), renderEngine.getHeight(), renderEngine.getPivot());
    }

    public void moveCamera(CameraUpdate update) {
        transform.moveCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, long durationMs, MTMap.CancelableCallback callback) {
        // The transition mode is always DEFAULT here.
        transform.animateCamera(update, durationMs, callback, com.sankuai.meituan.mapsdk.maps.model.TransitionMode.DEFAULT);
    }

    public void animateCamera(CameraUpdate update, int durationMs, MTMap.CancelableCallback callback) {
        // The int duration is widened and sent to the long overload.
        animateCamera(update, (long) durationMs, callback);
    }

    /** The camera that shows the bounds in the surface (less the padding: left, top, right, bottom). */
    public CameraPosition calculateCameraPosition(LatLngBounds bounds, int[] padding) {
        if (bounds == null) {
            return null;
        }
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.CameraUpdateType.NEW_LATLNG_BOUNDS_RECT);
        message.bounds = bounds;
        // An array shorter than four leaves the message's padding unset; {10, 20, 30, 40} gives
        // left 10, top 20, right 30, bottom 40.
        if (padding != null && padding.length >= 4) {
            message.paddingLeft = padding[0];
            message.paddingTop = padding[1];
            message.paddingRight = padding[2];
            message.paddingBottom = padding[3];
        }
        // The position is returned; this method does not pass it to the transform.
        return new CameraBoundsUpdate(message).getCameraPosition(renderEngine);
    }

    public List<com.sankuai.meituan.mapsdk.maps.model.Marker> getMarkersByIds(List<String> ids) {
        List<com.sankuai.meituan.mapsdk.maps.model.Marker> markers = new java.util.ArrayList<>();
        // Each IMarker the annotation manager finds is wrapped in a public Marker, keeping the
        // manager's order.
        for (IMarker marker : annotationManager.getMarkersByIds(ids)) {
            markers.add(new com.sankuai.meituan.mapsdk.maps.model.Marker(marker));
        }
        return markers;
    }

    /** Books a call of a map method (its caller, method, code, place and detail) in the log. */
    public void recordMethodCall(Class<?> caller, String method, int code, LatLng latLng, String detail) {
        // Built by string concatenation, so a null place or detail prints as "null".
        Log.d(TAG, caller.getSimpleName() + "." + method + " code=" + code + " at " + latLng + " " + detail);
    }

    public void onDestroy() {
        // A second call does nothing.
        if (destroyed) {
            return;
        }
        // The transform is released first; layerManager.clear then destroys every source along
        // with its layers.
        transform.release();
        annotationManager.destroy();
        screenUIManager.clear();
        layerManager.clear();
        // Set only after teardown, so isDestroyed still reports false while the parts are being
        // released.
        destroyed = true;
        // Clears pending click messages; any that slip through still stop at the destroyed check.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** The camera as the location layer and other helpers move it. */
    public class CameraController {
        public CameraPosition getCameraPosition() {
            return renderEngine.getCameraPosition();
        }

        /** The map point at the camera's pivot (the surface's centre unless a pivot is set). */
        public LatLng getCenter() {
            PointF pivot = renderEngine.getPivot();
            // Pixel coordinates are rounded: a pivot at (100.6, 200.4) gives (101, 200), and with
            // no pivot a 1080 by 1920 surface gives (540, 960).
            Point point = pivot != null ? new Point(Math.round(pivot.x), Math.round(pivot.y))
                    : new Point(renderEngine.getWidth() / 2, renderEngine.getHeight() / 2);
            // Read through a fresh projection of the current camera.
            return getProjection().fromScreenLocation(point);
        }

        public void animateTo(CameraPosition position, long durationMs) {
            // Goes through the long overload with no callback.
            animateCamera(CameraUpdateFactory.newCameraPosition(position), durationMs, null);
        }
    }

    /** The zoom controls' and the gestures' hold on the camera. */
    public class MapController {
        public final GestureController gestureController = new GestureController();

        public void zoomIn(float x, float y) {
            // x and y are screen coordinates that the transform receives for the zoom.
            transform.zoomIn(x, y);
        }

        public void zoomOut(float x, float y) {
            transform.zoomOut(x, y);
        }

        public GestureController getGestureController() {
            return gestureController;
        }
    }

    /** Whether the camera keeps following (tracking) while the user's gestures move the map. */
    public static class GestureController {
        /**
         * On by default; volatile because the flag is set and read from different components.
         */
        public volatile boolean trackingEnabled = true;

        public void setTrackingEnabled(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
        }

        public boolean isTrackingEnabled() {
            return trackingEnabled;
        }
    }

    /** Hands the clicks and drags the renderer's queries find to the overlays they hit. */
    public class OverlayManager {
        public final MapClickNotifier mapClickNotifier = new MapClickNotifier();

        public MapClickNotifier getMapClickNotifier() {
            return mapClickNotifier;
        }

        public boolean onMarkerClick(String featureId, LatLng latLng) {
            return annotationManager.dispatchMarkerClick(featureId, latLng);
        }

        public boolean onAggregateMarkersClick(String featureId, List<com.sankuai.meituan.mapsdk.maps.model.Marker> markers) {
            return annotationManager.selectMarker(featureId, markers);
        }

        public boolean onPolylineClick(String featureId, LatLng latLng) {
            return annotationManager.dispatchPolylineClick(featureId, latLng);
        }

        public boolean onPolygonClick(String featureId) {
            return annotationManager.dispatchPolygonClick(featureId);
        }

        /** A feature of a layer the app added (not an overlay) was clicked: nothing handles it here. */
        public boolean onLayerFeatureClick(long queryHandle, int layerIndex, String sourceLayer) {
            return false;
        }

        public boolean startMarkerDrag(String featureId) {
            return annotationManager.startMarkerDrag(featureId);
        }

        /**
         * Screen coordinates of the drag, passed as given.
         */
        public boolean dragMarker(int x, int y) {
            return annotationManager.moveDraggedMarker(x, y);
        }

        public boolean endMarkerDrag() {
            return annotationManager.endMarkerDrag();
        }

        /** True while a click is kept for the overlays that were hit before (they are queried again). */
        public boolean needsRequery() {
            // Answered by the annotation manager from the items it kept at the last click.
            return annotationManager.hasClickedItems();
        }

        public void onPickFinished() {
            annotationManager.clearClickedItems();
        }
    }

    /** Tells its listeners (info windows, selected markers) of clicks on the bare map. */
    public static class MapClickNotifier {
        /**
         * A set, so a listener added twice is told once; iteration runs over a snapshot, so
         * changes made during a notification apply to the next one.
         */
        public final Set<Listener> listeners = new CopyOnWriteArraySet<>();

        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        public void onMapClick() {
            for (Listener listener : listeners) {
                listener.onMapClick();
            }
        }

        public void onMapLongClick() {
            for (Listener listener : listeners) {
                listener.onMapLongClick();
            }
        }

        public interface Listener {
            void onMapClick();

            void onMapLongClick();
        }
    }

    /** Books the map's statistics events. */
    public static class StatisticsReporter {
        /**
         * Only appended to by this class; no removal happens here.
         */
        public final List<StatisticsEvent> events = new CopyOnWriteArrayList<>();

        public void report(StatisticsEvent event) {
            // Null events are ignored and not logged.
            if (event != null) {
                events.add(event);
                Log.d(TAG, "statistics " + event.getEventId());
            }
        }
    }

    /** Books how long the map's resumes took. */
    public static class PerformanceMonitor {
        /**
         * -1 until the first resume is recorded; only the latest duration is kept.
         */
        public volatile long lastResumeDurationMs = -1;

        public void recordResumeDuration(long durationMs) {
            lastResumeDurationMs = durationMs;
        }
    }

    /** Feature ids whose clicks the app takes over (they do not reach the overlays). */
    public static class ClickInterceptor {
        public final Set<String> interceptedIds = new CopyOnWriteArraySet<>();

        public boolean isIntercepted(String featureId) {
            // A null id is never intercepted; the set is filled through its public field.
            return featureId != null && interceptedIds.contains(featureId);
        }
    }
}
