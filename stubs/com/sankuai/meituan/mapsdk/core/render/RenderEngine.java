// Stand-in for the native map renderer's engine: it hands each created source a new native handle and
// draws nothing. It keeps the camera, the pivot, the surface's size and limit bounds, the images, the
// screen UIs' places and each source's features (geometry and properties), as the native engine does; a
// move is applied at once (nothing animates). A feature query hit-tests the kept features on screen (top
// source first) and answers the query observer on the main thread, as the engine's render thread would.
package com.sankuai.meituan.mapsdk.core.render;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.meituan.mtmap.rendersdk.IZoomUtil;
import com.meituan.mtmap.rendersdk.QueryObserver;

import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.core.render.model.SourceThreadMode;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Source handles, query payloads and result handles all come from one counter, so none of them
 * repeat within an engine. A query copies the source list, walks it from the last added source to
 * the first, keeps the hits under the result handle and then posts the observer call; the
 * getFeature reads look the hits up by that handle and an index, and give null, 0 or false for an
 * unknown handle or index.
 */
public class RenderEngine implements IRenderEngine {
    private final AtomicLong handles = new AtomicLong();
    private volatile CameraPosition camera;
    private volatile PointF pivot;
    private volatile int width;
    private volatile int height;
    private volatile double maxZoom = 20;
    private volatile LatLngBounds limitBounds;
    private volatile IZoomUtil zoomUtil;
    private volatile QueryObserver queryObserver;
    private volatile boolean paused;
    private final Map<String, Bitmap> images = new ConcurrentHashMap<>();
    private final Map<Integer, RectF> screenUis = new ConcurrentHashMap<>();
    /** Each source's features by id, sources in the order they were added (later ones drawn on top). */
    private final Map<Long, Map<Integer, FeatureRecord>> sources = Collections.synchronizedMap(new LinkedHashMap<Long, Map<Integer, FeatureRecord>>());
    private final Map<Long, List<FeatureRecord>> queryResults = new ConcurrentHashMap<>();

    /** A feature as the engine keeps it. */
    static final class FeatureRecord {
        FeatureType type;
        List<List<LatLng>> geometry = new ArrayList<>();
        final Map<String, Object> properties = new HashMap<>();
    }

    public RenderEngine(CameraPosition initialCamera) {
        this.camera = initialCamera;
    }

    public RenderEngine() {
        this(null);
    }

    @Override
    public long createGeoJsonSource(String sourceId, boolean clustered, SourceThreadMode threadMode) {
        return handles.incrementAndGet();
    }

    @Override
    public long createImageSource(String sourceId, LatLng[] coordinates) {
        return handles.incrementAndGet();
    }

    @Override
    public long createRasterSource(String sourceId, String tileUrl, int tileSize) {
        return handles.incrementAndGet();
    }

    @Override public void addGeoJsonSource(long handle) { sources.put(handle, new ConcurrentHashMap<Integer, FeatureRecord>()); }
    @Override public void removeAndDestroyGeoJsonSource(long handle) { sources.remove(handle); }
    @Override public void setGeoJsonSourceThreadMode(long handle, SourceThreadMode threadMode) { }
    @Override public void setSourceTileCacheType(String sourceId, int tileCacheType) { }
    /**
     * Image and raster sources are not kept in this stub, so their coordinates, bitmaps and tiles
     * never appear in a query.
     */
    @Override public void addImageSource(long handle) { }
    @Override public void removeAndDestroyImageSource(long handle) { }
    @Override public void setCoordinateToImageSource(long handle, LatLng[] coordinates) { }
    @Override public void setImageToImageSource(long handle, Bitmap bitmap) { }
    @Override public void addRasterSource(long handle) { }
    @Override public void removeAndDestroyRasterSource(long handle) { }
    @Override public void setFeatureNum(long handle, int featureNum) { }
    @Override public void refImages(long handle, List<String> imageIds) { }
    @Override public void removeFeature(long handle, int featureId) {
        Map<Integer, FeatureRecord> features = sources.get(handle);
        if (features != null) features.remove(featureId);
    }
    @Override public void setAutoMergePropertyKey(long handle, String propertyKey) { }
    /**
     * Features live only in sources added by addGeoJsonSource; on any other handle a property or
     * geometry call is dropped, while on a known source the call creates the feature record if it
     * is not there yet.
     */
    @Override public void addFeatureProperty(long handle, int featureId, String key, Object value) {
        FeatureRecord feature = feature(handle, featureId);
        if (feature != null) feature.properties.put(key, value);
    }
    @Override public void setFeatureGeometry(long handle, int featureId, FeatureType type, LatLng latLng) {
        setFeatureMultiGeometry(handle, featureId, type, Collections.singletonList(Collections.singletonList(latLng)));
    }
    @Override public void setFeatureGeometry(long handle, int featureId, FeatureType type, List<LatLng> latLngs) {
        setFeatureMultiGeometry(handle, featureId, type, Collections.singletonList(latLngs));
    }
    @Override public void setFeatureMultiGeometry(long handle, int featureId, FeatureType type, List<List<LatLng>> latLngs) {
        FeatureRecord feature = feature(handle, featureId);
        if (feature != null) {
            feature.type = type;
            feature.geometry = new ArrayList<>();
            for (List<LatLng> ring : latLngs) feature.geometry.add(new ArrayList<>(ring));
        }
    }

    private FeatureRecord feature(long handle, int featureId) {
        Map<Integer, FeatureRecord> features = sources.get(handle);
        if (features == null) return null;
        FeatureRecord feature = features.get(featureId);
        if (feature == null) {
            feature = new FeatureRecord();
            features.put(featureId, feature);
        }
        return feature;
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The duration is ignored. A target outside the limit bounds is clamped to their edges, a null
     * target keeps the current one, and the zoom is capped at maxZoom with no lower limit.
     */
    @Override
    public void moveCamera(CameraPosition position, int durationMs) {
        if (position != null && limitBounds != null && position.target != null && !limitBounds.contains(position.target)) {
            LatLng t = position.target;
            LatLng clamped = new LatLng(Math.max(limitBounds.southwest.latitude, Math.min(limitBounds.northeast.latitude, t.latitude)),
                    Math.max(limitBounds.southwest.longitude, Math.min(limitBounds.northeast.longitude, t.longitude)));
            position = new CameraPosition(clamped, position.zoom, position.tilt, position.bearing);
        }
        if (position != null && position.target == null && camera != null) {
            position = new CameraPosition(camera.target, position.zoom, position.tilt, position.bearing);
        }
        if (position != null) {
            camera = position.zoom > maxZoom
                    ? new CameraPosition(position.target, (float) maxZoom, position.tilt, position.bearing) : position;
        }
    }

    @Override
    public void setMaxZoom(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public double getMaxZoom() {
        return maxZoom;
    }

    @Override
    public double getZoom() {
        return camera != null ? camera.zoom : 0;
    }

    @Override
    public double getBearing() {
        return camera != null ? camera.bearing : 0;
    }

    @Override
    public double getPitch() {
        return camera != null ? camera.tilt : 0;
    }

    /**
     * The animated flag is ignored.
     */
    @Override
    public void setPivot(PointF pivot, boolean animated) {
        this.pivot = pivot == null ? null : new PointF(pivot.x, pivot.y);
    }

    @Override
    public PointF getPivot() {
        return pivot == null ? null : new PointF(pivot.x, pivot.y);
    }

    private Projection projection() {
        return new Projection(camera, width, height, pivot);
    }

    @Override
    public PointF getCenterPoint() {
        return getPivot();
    }

    @Override
    public int getSurfaceWidth() {
        return width;
    }

    @Override
    public int getSurfaceHeight() {
        return height;
    }

    @Override
    public void moveBy(PointF offset, int durationMs) {
        if (camera == null || camera.target == null || offset == null) return;
        PointF center = pivot != null ? pivot : new PointF(width / 2f, height / 2f);
        LatLng target = projection().fromScreenLocation(new Point(Math.round(center.x - offset.x), Math.round(center.y - offset.y)));
        if (target != null) {
            moveCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing), durationMs);
        }
    }

    @Override
    public void setCameraPosition(CameraPosition position, float[] padding, int durationMs) {
        if (position == null) return;
        CameraPosition current = camera;
        LatLng target = position.target != null ? position.target : current != null ? current.target : null;
        CameraPosition next = new CameraPosition(target, Float.isNaN(position.zoom) && current != null ? current.zoom : position.zoom,
                position.tilt, position.bearing);
        if (target != null && padding != null && padding.length >= 4 && width > 0 && height > 0) {
            // The target goes to the centre of the surface less the padding.
            float cx = (padding[0] + width - padding[2]) / 2f;
            float cy = (padding[1] + height - padding[3]) / 2f;
            Projection projection = new Projection(next, width, height, null);
            LatLng shifted = projection.fromScreenLocation(new Point(Math.round(width - cx), Math.round(height - cy)));
            if (shifted != null) {
                next = new CameraPosition(shifted, next.zoom, next.tilt, next.bearing);
            }
        }
        moveCamera(next, durationMs);
    }

    /**
     * Unlike the contract in IRenderEngine, this stub does not zoom out and back in; it moves
     * exactly as setCameraPosition does.
     */
    @Override
    public void flyTo(CameraPosition position, float[] padding, int durationMs) {
        setCameraPosition(position, padding, durationMs);
    }

    @Override
    public void cancelAnimation() {
    }

    @Override
    public void setLimitBounds(LatLngBounds bounds) {
        limitBounds = bounds;
        if (bounds != null && camera != null && camera.target != null) {
            moveCamera(camera, 0);
        }
    }

    @Override
    public LatLngBounds getLimitBounds() {
        return limitBounds;
    }

    @Override
    public void setZoomUtil(IZoomUtil zoomUtil) {
        this.zoomUtil = zoomUtil;
    }

    @Override
    public double toRenderZoom(double zoom) {
        return zoomUtil != null ? zoomUtil.toRenderZoom(zoom) : zoom;
    }

    @Override
    public LatLng getLatLngByScreenCoordinate(PointF point) {
        return point == null ? null : projection().fromScreenLocation(new Point(Math.round(point.x), Math.round(point.y)));
    }

    @Override
    public boolean isPointInPolygon(List<LatLng> polygon, LatLng point) {
        if (polygon == null || point == null || polygon.size() < 3) return false;
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public void addImage(String name, Bitmap bitmap) {
        if (name != null && bitmap != null) images.put(name, bitmap);
    }

    @Override
    public void removeImage(String name) {
        if (name != null) images.remove(name);
    }

    @Override
    public Bitmap getImage(String name) {
        return name == null ? null : images.get(name);
    }

    @Override
    public void setQueryObserver(QueryObserver observer) {
        this.queryObserver = observer;
    }

    @Override
    public long queryRenderedFeaturesByOrder(int x, int y) {
        final long payload = handles.incrementAndGet();
        final long resultHandle = handles.incrementAndGet();
        List<FeatureRecord> hits = new ArrayList<>();
        Projection projection = projection();
        List<Map<Integer, FeatureRecord>> ordered;
        synchronized (sources) {
            ordered = new ArrayList<>(sources.values());
        }
        Collections.reverse(ordered);
        for (Map<Integer, FeatureRecord> features : ordered) {
            for (FeatureRecord feature : features.values()) {
                if (hits(feature, projection, x, y)) hits.add(feature);
            }
        }
        queryResults.put(resultHandle, hits);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                QueryObserver observer = queryObserver;
                if (observer != null) observer.onQuery(payload, resultHandle);
            }
        });
        return payload;
    }

    private boolean hits(FeatureRecord feature, Projection projection, int x, int y) {
        // Hit sizes are fixed here. A point with no icon image is a 20 by 20 pixel box around its
        // anchor, and a line is hit within 10 pixels. A feature whose visible property is false is
        // never hit, and a polygon is hit inside its first ring unless the point also lies inside
        // a later ring.
        if (feature.type == null || feature.geometry.isEmpty() || Boolean.FALSE.equals(feature.properties.get("visible"))) return false;
        List<LatLng> ring = feature.geometry.get(0);
        if (ring.isEmpty()) return false;
        switch (feature.type) {
            case Point: {
                Point p = projection.toScreenLocation(ring.get(0));
                if (p == null) return false;
                Bitmap icon = getImage((String) feature.properties.get("icon"));
                float w = icon != null ? icon.getWidth() : 20;
                float h = icon != null ? icon.getHeight() : 20;
                float scale = number(feature.properties.get("scale"), 1f);
                float left = p.x - number(feature.properties.get("anchor-u"), 0.5f) * w * scale;
                float top = p.y - number(feature.properties.get("anchor-v"), 0.5f) * h * scale;
                return x >= left && x <= left + w * scale && y >= top && y <= top + h * scale;
            }
            case Line: {
                for (int i = 0; i + 1 < ring.size(); i++) {
                    Point a = projection.toScreenLocation(ring.get(i));
                    Point b = projection.toScreenLocation(ring.get(i + 1));
                    if (a != null && b != null && distance(x, y, a, b) <= 10) return true;
                }
                return false;
            }
            default: {
                LatLng latLng = projection.fromScreenLocation(new Point(x, y));
                if (!isPointInPolygon(ring, latLng)) return false;
                for (int i = 1; i < feature.geometry.size(); i++) {
                    if (isPointInPolygon(feature.geometry.get(i), latLng)) return false;
                }
                return true;
            }
        }
    }

    private static float number(Object value, float fallback) {
        return value instanceof Number ? ((Number) value).floatValue() : fallback;
    }

    private static double distance(int x, int y, Point a, Point b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len));
        return Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
    }

    private FeatureRecord result(long queryHandle, int index) {
        List<FeatureRecord> hits = queryResults.get(queryHandle);
        return hits == null || index < 0 || index >= hits.size() ? null : hits.get(index);
    }

    @Override
    public int getFeatureNum(long queryHandle) {
        List<FeatureRecord> hits = queryResults.get(queryHandle);
        return hits == null ? 0 : hits.size();
    }

    @Override
    public FeatureType getFeatureType(long queryHandle, int index) {
        FeatureRecord feature = result(queryHandle, index);
        return feature == null ? null : feature.type;
    }

    @Override
    public int getFeaturePropertyType(long queryHandle, int index, String key) {
        FeatureRecord feature = result(queryHandle, index);
        Object value = feature == null ? null : feature.properties.get(key);
        if (value instanceof Boolean) return 1;
        if (value instanceof Long || value instanceof Integer) return 2;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 0;
    }

    @Override
    public String getFeatureStringProperty(long queryHandle, int index, String key) {
        FeatureRecord feature = result(queryHandle, index);
        Object value = feature == null ? null : feature.properties.get(key);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String getFeatureStringProperty2(long queryHandle, int index, String key) {
        return getFeatureStringProperty(queryHandle, index, key);
    }

    @Override
    public long getFeatureLongProperty(long queryHandle, int index, String key) {
        FeatureRecord feature = result(queryHandle, index);
        Object value = feature == null ? null : feature.properties.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    @Override
    public double getFeatureDoubleProperty(long queryHandle, int index, String key) {
        FeatureRecord feature = result(queryHandle, index);
        Object value = feature == null ? null : feature.properties.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    @Override
    public boolean getFeatureBooleanProperty(long queryHandle, int index, String key) {
        FeatureRecord feature = result(queryHandle, index);
        return feature != null && Boolean.TRUE.equals(feature.properties.get(key));
    }

    @Override
    public void setScreenUi(int id, RectF bounds) {
        if (bounds == null) {
            screenUis.remove(id);
        } else {
            screenUis.put(id, new RectF(bounds));
        }
    }

    @Override
    public int queryScreenUi(float x, float y) {
        int found = 0;
        for (Map.Entry<Integer, RectF> entry : screenUis.entrySet()) {
            // Among the screen UIs that contain the point, the one with the highest id is
            // returned, not one chosen by drawing order.
            if (entry.getValue().contains(x, y) && entry.getKey() > found) found = entry.getKey();
        }
        return found;
    }

    @Override
    public void requestRender() {
    }

    @Override
    public void setPause(boolean pause) {
        paused = pause;
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    @Override
    public void update() {
    }

    /** A colour as the renderer takes it: red, green, blue and alpha from 0 to 1. */
    public static float[] toRenderColor(int color) {
        return new float[]{((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, ((color >>> 24) & 0xFF) / 255f};
    }

    /** A colour's opacity from 0 to 1. */
    public static float N(int color) {
        return ((color >>> 24) & 0xFF) / 255f;
    }

    /** An opaque colour as the renderer takes it (red, green, blue, 1). */
    public static float[] S(int rgb) {
        float[] color = toRenderColor(rgb);
        color[3] = 1f;
        return color;
    }
}
