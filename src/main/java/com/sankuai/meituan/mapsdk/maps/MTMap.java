/*
 * Holds one map's state and camera on top of a render engine, which is either the native map's
 * engine or one of its own. Camera updates go through moveCamera: it turns each message into a
 * position with the core camera helpers, moves the engine, reads the resulting position back and
 * passes it to every camera listener. A bounds fit asked for before the view has a size is parked
 * until setViewSize reports one. Markers go to the native map's annotation manager when there is
 * one, while polylines, circles, arrows, dynamic maps and UI settings are backed by PropertyBag
 * proxies that only keep what is set on them. Most layer and style setters only store a field.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.graphics.PointF;

import com.sankuai.meituan.mapsdk.core.camera.CameraBoundsUpdate;
import com.sankuai.meituan.mapsdk.core.camera.CameraPositionUpdate;
import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.core.render.RenderEngine;
import com.sankuai.meituan.mapsdk.maps.interfaces.IArrow;
import com.sankuai.meituan.mapsdk.maps.interfaces.ICircle;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolyline;
import com.sankuai.meituan.mapsdk.maps.interfaces.IUiSettings;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapGestureListener;
import com.sankuai.meituan.mapsdk.maps.interfaces.IDynamicMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.ZoomMode;
import com.sankuai.meituan.mapsdk.maps.model.Arrow;
import com.sankuai.meituan.mapsdk.maps.model.ArrowOptions;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.DynamicMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.Projection;
import com.sankuai.meituan.mapsdk.maps.model.TileCacheType;
import com.sankuai.meituan.mapsdk.maps.model.TrafficStyle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map controller: keeps the camera, the overlays added to it and the listeners, answers with that
 * state, and tells its listeners when the camera moves.
 */
public class MTMap extends AbsMTMap implements com.sankuai.meituan.mapsdk.maps.interfaces.IMTMap {
    /**
     * Earth's equatorial circumference in metres, used by getScalePerPixel as the width of the
     * whole world at zoom 0.
     */
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    /**
     * The camera every map starts from: zoom 16, no tilt and no bearing.
     */
    private static final CameraPosition DEFAULT_CAMERA = new CameraPosition(new LatLng(39.908823, 116.397470), 16f, 0f, 0f);
    /** The renderer keeps the camera, the pivot and the surface's size. */
    private final IRenderEngine renderEngine;
    /** The native map this map works on: its markers are the map core's (drawn and clicked there). */
    private final com.sankuai.meituan.mapsdk.core.MapImpl mapImpl;
    /** A bounds fit asked for before the view has a size: applied once it has one. */
    private CameraUpdate pendingBoundsUpdate;

    /**
     * Every Marker that addMarker returns, in the order added, including markers made from null
     * options.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while moveCamera loops over them.
     * The loop walks a snapshot and does not throw ConcurrentModificationException.
     */
    private final List<OnCameraChangeListener> cameraChangeListeners = new CopyOnWriteArrayList<>();
    private final List<MapGestureListener> gestureListeners = new CopyOnWriteArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapPoiClickListener mapPoiClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private LocationSource locationSource;
    private UiSettings uiSettings;

    /**
     * Defaults: traffic lights, indoor maps, POI clicks and map text start on, while traffic, 3D
     * buildings and my-location start off.
     */
    private boolean trafficEnabled;
    private boolean trafficLightShown = true;
    private boolean buildings3dShown;
    private boolean indoorEnabled = true;
    private boolean poiClickable = true;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private boolean destroyed;
    private boolean mapTextShown = true;
    private int maxFps = 60;
    private String customMapStylePath;
    private String mapStyleName;
    private TrafficStyle trafficStyle;
    private ZoomMode zoomMode;
    /**
     * Both maps keep the last value set for each key, and nothing here removes entries.
     */
    private final Map<String, Float> tileCacheRatios = new HashMap<>();
    private final Map<String, TileCacheType> tileCacheTypes = new HashMap<>();
    private String roadCrossingStylePath;
    private String roadCrossingId;
    private String cameraEyeParams;

    public MTMap() {
        // Without a native map the engine is a fresh RenderEngine, and addMarker falls back to
        // plain Marker objects.
        this(null);
    }

    public MTMap(com.sankuai.meituan.mapsdk.core.MapImpl mapImpl) {
        this.mapImpl = mapImpl;
        renderEngine = mapImpl != null ? mapImpl.getRenderEngine() : new RenderEngine(DEFAULT_CAMERA);
        // Resets the camera to DEFAULT_CAMERA even when the native map's engine already held a
        // camera.
        renderEngine.moveCamera(DEFAULT_CAMERA, 0);
    }

    void setViewSize(int width, int height) {
        // The engine is resized first so that a replayed bounds fit sees the new size. A waiting
        // fit stays parked while either side is 0 or less.
        renderEngine.resize(width, height);
        if (pendingBoundsUpdate != null && width > 0 && height > 0) {
            CameraUpdate update = pendingBoundsUpdate;
            // Cleared before the replay, so the field stays empty if moveCamera returns early.
            pendingBoundsUpdate = null;
            moveCamera(update);
        }
    }

    void notifyMapLoaded() {
        // Only one loaded listener is kept; a later setOnMapLoadedListener replaces it, and null
        // silences it.
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return renderEngine.getCameraPosition();
    }

    public float getZoomLevel() {
        return getCameraPosition().zoom;
    }

    /**
     * Metres covered by one pixel at the current zoom and camera latitude.
     */
    public float getScalePerPixel() {
        CameraPosition cameraPosition = getCameraPosition();
        double lat = cameraPosition.target != null ? cameraPosition.target.latitude : 0;
        // Ground width of the world at this zoom divided by 256-pixel tiles. For example, at
        // latitude 0 and zoom 16: 40075016.686 / (256 × 65536) ≈ 2.39 m per pixel; at latitude 60,
        // cos = 0.5, so ≈ 1.19 m. A missing target counts as latitude 0.
        return (float) (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(lat)) / (256 * Math.pow(2, cameraPosition.zoom)));
    }

    public Projection getProjection() {
        // A new Projection on each call, built from the camera, size and pivot read at that
        // moment; it holds no reference to the engine.
        return new Projection(getCameraPosition(), renderEngine.getWidth(), renderEngine.getHeight(), renderEngine.getPivot());
    }

    /**
     * The camera goes to the update's position (the renderer holds its zoom at the maximum zoom level). A bounds
     * fit waits for the view's size; a later update replaces a waiting one.
     */
    public void moveCamera(CameraUpdate update) {
        // A null update or message changes nothing, calls no listener and leaves a waiting bounds
        // fit in place.
        if (update == null || update.getCameraUpdateMessage() == null) return;
        // Any accepted update drops a waiting bounds fit, so a plain move made before layout wins
        // over an earlier fit.
        pendingBoundsUpdate = null;
        // A fit is recognised by its bounds field, not by its type. For example, at first layout
        // the width is 0, so the fit is parked, and a later setViewSize(1080, 1920) replays it.
        if (update.getCameraUpdateMessage().bounds != null
                && (renderEngine.getWidth() <= 0 || renderEngine.getHeight() <= 0)) {
            pendingBoundsUpdate = update;
            return;
        }
        CameraPosition target = toCameraPosition(update);
        // Types that toCameraPosition does not resolve give null: the camera stays where it is and
        // listeners hear nothing.
        if (target == null) return;
        renderEngine.moveCamera(target, 0);
        // Listeners get the engine's camera after the move, which can differ from the requested
        // one if the engine adjusts it.
        target = renderEngine.getCameraPosition();
        for (OnCameraChangeListener listener : cameraChangeListeners) {
            listener.onCameraChange(target);
            // Each listener gets both calls back to back, change then finish, because the move has
            // no in-between frames.
            listener.onCameraChangeFinish(target);
        }
    }

    /**
     * Nothing animates without a renderer: the camera jumps to the target and the callback finishes.
     */
    public void animateCamera(CameraUpdate update, long duration, CancelableCallback callback) {
        moveCamera(update);
        // onFinish runs even when moveCamera moved nothing (null update, parked bounds fit or
        // unresolved type). The duration is not read, and onCancel is never called here.
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The position an update asks for against the renderer's camera and surface; null for an update
     * this map does not make.
     */
    private CameraPosition toCameraPosition(CameraUpdate update) {
        CameraUpdateMessage message = update.getCameraUpdateMessage();
        if (message == null) return null;
        // SCROLL_BY, ZOOM_IN, ZOOM_OUT, ZOOM_TO, ZOOM_BY and CHANGE_TILT reach the default branch
        // and give null.
        switch (message.type) {
            case NEW_LATLNG:
            case NEW_CAMERA_POSITION:
            case NEW_CAMERA_POSITION_WITH_PADDING:
            case NEW_LATLNG_ZOOM:
                // Position and point updates go to CameraPositionUpdate, and all three bounds
                // types to CameraBoundsUpdate; each is handed the engine to read from.
                return new CameraPositionUpdate(message).getCameraPosition(renderEngine);
            case NEW_LATLNG_BOUNDS:
            case NEW_LATLNG_BOUNDS_RECT:
            case NEW_LATLNG_BOUNDS_WITH_PIXEL:
                return new CameraBoundsUpdate(message).getCameraPosition(renderEngine);
            default:
                return null;
        }
    }

    /**
     * Puts the camera target at this pixel of the view (used for the car's place on screen).
     */
    @Override
    public void setCenterPoint(float x, float y) {
        // Never animates; this is the same as setPointToCenter(x, y, false).
        setPointToCenter(x, y, false);
    }

    /** Animates over the default duration (250 ms). */
    @Override
    public void animateCamera(CameraUpdate update) {
        // Passes no callback, so nothing is told when the move ends.
        animateCamera(update, 250, null);
    }

    @Override
    public void reportEvent(Class<?> caller, String method, int code, LatLng latLng, String detail) {
        // Debug log only; a null caller is printed as "?".
        android.util.Log.d("MTMap", (caller != null ? caller.getSimpleName() : "?") + "." + method + " code=" + code + " at " + latLng + " " + detail);
    }

    public void setPointToCenter(float x, float y, boolean animate) {
        // The pivot is also read by getProjection, so projections made after this call use the new
        // pivot.
        renderEngine.setPivot(new PointF(x, y), animate);
    }

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        // Null and already-present (equal) listeners are ignored, so each listener is called once
        // per move however often it is added.
        if (listener != null && !cameraChangeListeners.contains(listener)) {
            cameraChangeListeners.add(listener);
        }
    }

    public void removeOnCameraChangeListener(OnCameraChangeListener listener) {
        // Removing an absent or null listener does nothing.
        cameraChangeListeners.remove(listener);
    }

    public void setZoomMode(ZoomMode zoomMode) {
        this.zoomMode = zoomMode;
    }

    public ZoomMode getZoomMode() {
        return zoomMode;
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        // The core annotation manager makes the marker only when there is a native map and the
        // options are non-null; otherwise the Marker wraps the options themselves.
        com.sankuai.meituan.mapsdk.maps.interfaces.IMarker annotation = mapImpl != null && options != null
                ? mapImpl.getAnnotationManager().addMarker(options) : null;
        Marker marker = annotation != null ? new Marker(annotation) : new Marker(options);
        // Added in every case, so repeated calls with the same options give separate entries.
        markers.add(marker);
        return marker;
    }

    public List<Marker> addMarkers(List<MarkerOptions> optionsList) {
        List<Marker> added = new ArrayList<>();
        // A null list gives an empty list. Each entry, null or not, goes through addMarker, so the
        // results line up with the input by index.
        if (optionsList != null) {
            for (MarkerOptions options : optionsList) {
                added.add(addMarker(options));
            }
        }
        return added;
    }

    /** True once the map view that owns this map is destroyed. */
    public boolean isDestroyed() {
        return destroyed;
    }

    void destroy() {
        // Only sets the flag that isDestroyed reads; listeners, markers and the engine are kept.
        destroyed = true;
    }

    public Polyline addPolyline(PolylineOptions options) {
        // The bag stores values by setter name, so each option is copied with its own setter
        // below. updateOptions is not a set, get or is call, so the bag stores nothing for it.
        IPolyline delegate = PropertyBag.create(IPolyline.class, "polyline");
        delegate.updateOptions(options);
        if (options != null) {
            // Copies the points list, so later changes to the options' list do not reach the
            // polyline's stored points.
            delegate.setPoints(new ArrayList<>(options.getPoints()));
            delegate.setWidth(options.getWidth());
            delegate.setZIndex(options.getZIndex());
            delegate.setVisible(options.isVisible());
            delegate.setClickable(options.isClickable());
            delegate.setGeodesic(options.isGeodesic());
            delegate.setPattern(options.getPattern());
            delegate.setText(options.getText());
        }
        return new Polyline(delegate);
    }

    public Circle addCircle(CircleOptions options) {
        // Each bag gets its own id, such as circle_3, from the shared counter.
        ICircle delegate = PropertyBag.create(ICircle.class, "circle");
        if (options != null) {
            delegate.setCenter(options.getCenter());
            delegate.setRadius(options.getRadius());
            delegate.setFillColor(options.getFillColor());
            delegate.setStrokeColor(options.getStrokeColor());
            delegate.setStrokeWidth(options.getStrokeWidth());
            delegate.setZIndex(options.getZIndex());
            delegate.setVisible(options.isVisible());
        }
        return new Circle(delegate);
    }

    public Arrow addArrow(ArrowOptions options) {
        IArrow delegate = PropertyBag.create(IArrow.class, "arrow");
        if (options != null) {
            // The bag keeps only a setter's first argument, so setPoints stores the points, and
            // the width is stored by the setWidth call after it.
            delegate.setPoints(options.getPoints(), options.getWidth());
            delegate.setWidth(options.getWidth());
            delegate.setFillColor(options.getFillColor());
            delegate.setStrokeColor(options.getStrokeColor());
            delegate.setBorderWidth(options.getBorderWidth());
            delegate.setDashed(options.isDashed());
            delegate.setVisible(options.isVisible());
            delegate.setZIndex(options.getZIndex());
        }
        return new Arrow(delegate);
    }

    public Polygon addPolygon(PolygonOptions options) {
        // Polygons get no bag; the Polygon is built from the options alone.
        return new Polygon(options);
    }

    public DynamicMap createDynamicMap(String channel) {
        // Each call returns a new DynamicMap over a fresh bag with an id such as dynamic_map_4.
        return new DynamicMap(PropertyBag.create(IDynamicMap.class, "dynamic_map"));
    }

    public DynamicMap createDynamicMap(String channel, String styleConfig) {
        return createDynamicMap(channel);
    }

    public void createRoadCrossing(String stylePath) {
        this.roadCrossingStylePath = stylePath;
    }

    public void setRoadCrossingID(String roadCrossingId) {
        this.roadCrossingId = roadCrossingId;
    }

    public void setCameraEyeParams(String cameraEyeParams) {
        this.cameraEyeParams = cameraEyeParams;
    }

    // ---- listeners ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
        // Stored here and, when there is a native map, handed to its annotation manager, where
        // markers are clicked.
        if (mapImpl != null) {
            mapImpl.getAnnotationManager().setMarkerClickListener(listener);
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapPoiClickListener(OnMapPoiClickListener listener) {
        this.mapPoiClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        this.polylineClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
    }

    public void addMapGestureListener(MapGestureListener listener) {
        if (listener != null && !gestureListeners.contains(listener)) {
            gestureListeners.add(listener);
        }
    }

    public void removeMapGestureListener(MapGestureListener listener) {
        gestureListeners.remove(listener);
    }

    public void setLocationSource(LocationSource locationSource) {
        // The old source is deactivated before it is replaced, also when the same source is set
        // again; passing null just deactivates the old one.
        if (this.locationSource != null) {
            this.locationSource.deactivate();
        }
        this.locationSource = locationSource;
    }

    // ---- layers and settings ----

    public UiSettings getUiSettings() {
        // Made once on first use, and later calls return the same object. Its values live in a
        // bag, so any isXEnabled reads true until it is set.
        if (uiSettings == null) {
            uiSettings = new UiSettings(PropertyBag.create(IUiSettings.class, "ui_settings"));
        }
        return uiSettings;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void showTrafficLight(boolean show) {
        this.trafficLightShown = show;
    }

    public void show3dBuilding(boolean show) {
        this.buildings3dShown = show;
    }

    public void setIndoorEnabled(boolean enabled) {
        this.indoorEnabled = enabled;
    }

    public void setPoiClickable(boolean clickable) {
        this.poiClickable = clickable;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setMaxZoomLevel(float maxZoomLevel) {
        // The engine holds the limit; getMaxZoomLevel reads it back, narrowed from double to
        // float.
        renderEngine.setMaxZoom(maxZoomLevel);
    }

    public float getMaxZoomLevel() {
        return (float) renderEngine.getMaxZoom();
    }

    public void showMapText(boolean show) {
        this.mapTextShown = show;
    }

    public void setMaxFps(int fps) {
        this.maxFps = fps;
    }

    public void setTileCacheType(String sourceId, TileCacheType type) {
        tileCacheTypes.put(sourceId, type);
    }

    public void setTileCacheRatio(String key, float ratio) {
        tileCacheRatios.put(key, ratio);
    }

    public void setCustomMapStylePath(String path) {
        this.customMapStylePath = path;
    }

    public void setCustomMapStylePath(String path, boolean animated) {
        setCustomMapStylePath(path);
    }

    public String getCustomMapStylePath() {
        return customMapStylePath;
    }

    public void setMapStyle(String styleName) {
        this.mapStyleName = styleName;
    }

    public void setTrafficStyle(TrafficStyle trafficStyle) {
        this.trafficStyle = trafficStyle;
    }

    public TrafficStyle getTrafficStyle() {
        return trafficStyle;
    }

    /**
     * Without a renderer the shot is an empty (transparent) bitmap of the map's size; type 0.
     */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        if (listener == null) return;
        // Each side is at least 1 because Bitmap.createBitmap rejects a width or height of 0,
        // which the engine reports before any size is set.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, renderEngine.getWidth()), Math.max(1, renderEngine.getHeight()),
                android.graphics.Bitmap.Config.ARGB_8888);
        // Both callback forms get the same bitmap, one after the other.
        listener.onMapScreenShot(bitmap);
        listener.onMapScreenShot(bitmap, 0);
    }

    // ---- listener types ----

    public interface OnMapScreenShotListener {
        void onMapScreenShot(android.graphics.Bitmap bitmap);

        void onMapScreenShot(android.graphics.Bitmap bitmap, int type);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    /**
     * animateCamera here only ever calls onFinish.
     */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapPoiClickListener {
        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline, LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapAoiClickListener {
        void onMapAoiClick(com.sankuai.meituan.mapsdk.maps.model.MapAoi mapAoi, LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);

        /** Where in the info window (its size and the click's offset in it) the click fell. */
        void onInfoWindowClickLocation(int width, int height, int x, int y);

        /** Where a touch on an info window view (its size and the touch's offset in it) fell. */
        void onInfoWindowTouch(int width, int height, int x, int y);
    }

    /** An info window click listener that tells whether it handled the click. */
    public interface OnInfoWindowClickedListener extends OnInfoWindowClickListener {
        boolean onInfoWindowClicked(Marker marker);

        boolean onInfoWindowClickedLocation(int width, int height, int x, int y);
    }

    public interface OnMarkerSelectChangeListener {
        void onMarkerSelected(Marker marker);

        void onMarkerDeselected(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole info window of the marker, or null for the default frame. */
        android.view.View getInfoWindow(Marker marker);

        /** The content put in the default frame, or null for the title and snippet. */
        android.view.View getInfoContents(Marker marker);
    }

    public interface OnLocationIconClickListener {
        void onLocationIconClick();
    }

    /**
     * Holds an overlay's or setting's values: setX/isX/getX pairs store and read one
     * value, getId gives a unique id; calls that would only draw do nothing.
     */
    private static final class PropertyBag implements InvocationHandler {
        /**
         * One counter serves every prefix, so ids are unique across kinds: a circle made right
         * after polyline_1 gets circle_2. The class lock keeps two bags made at the same time from
         * taking the same number.
         */
        private static int nextId = 1;
        /**
         * Keys are method names without their set, get or is prefix, so setZIndex and getZIndex
         * share the key ZIndex.
         */
        private final Map<String, Object> values = new HashMap<>();
        private final String id;

        private PropertyBag(String prefix) {
            synchronized (PropertyBag.class) {
                id = prefix + "_" + nextId++;
            }
        }

        @SuppressWarnings("unchecked")
        static <T> T create(Class<T> type, String prefix) {
            // The proxy implements only the given interface and sends each of its calls to a new
            // bag.
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new PropertyBag(prefix));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            int argc = args == null ? 0 : args.length;
            switch (name) {
                case "equals":
                    // Identity equality and hash, so two bags never compare equal even when they
                    // hold equal values.
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return id;
                case "getId":
                    return id;
                case "remove":
                case "destroy":
                    // After remove or destroy, isVisible returns false and the stored Removed
                    // value reads true.
                    values.put("Removed", true);
                    values.put("Visible", false);
                    return null;
                default:
                    break;
            }
            if (name.startsWith("set") && argc >= 1) {
                // Only the first argument is kept, and the call returns null.
                values.put(name.substring(3), args[0]);
                return null;
            }
            String key = null;
            if (name.startsWith("get") && argc == 0) key = name.substring(3);
            // isX and getX read the same key, so setVisible(false) is read back by isVisible.
            if (name.startsWith("is") && argc == 0) key = name.substring(2);
            if (key != null && values.containsKey(key)) {
                return values.get(key);
            }
            // Fallback for unset values: any key ending in Enabled, and Visible, read true, so a
            // new bag's isVisible() is true.
            if (key != null && key.endsWith("Enabled") || "Visible".equals(key)) {
                return true;
            }
            if (method.getName().equals("getPointSize")) {
                Object points = values.get("Points");
                // PointSize counts the stored Points list, and is 0 when none was set or the value
                // is not a List.
                return points instanceof List ? ((List<?>) points).size() : 0;
            }
            // Any other unset read gets the zero of its return type.
            return defaultValue(method.getReturnType());
        }

        private static Object defaultValue(Class<?> type) {
            // Non-primitive types and void give null. A primitive return type needs a boxed zero,
            // because null would throw when the proxy unboxes it.
            if (!type.isPrimitive() || type == void.class) return null;
            if (type == boolean.class) return false;
            if (type == float.class) return 0f;
            if (type == double.class) return 0d;
            if (type == long.class) return 0L;
            if (type == char.class) return '\0';
            if (type == byte.class) return (byte) 0;
            if (type == short.class) return (short) 0;
            // int, the only primitive type left, gets 0.
            return 0;
        }
    }
}
