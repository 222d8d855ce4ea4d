// Stand-in for the native map renderer's engine: it hands each created source a new native handle and
// draws nothing; the calls that would feed the renderer do nothing. It keeps the camera, the pivot and the
// surface's size, as the native engine does; a move is applied at once (nothing animates).
package com.sankuai.meituan.mapsdk.core.render;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.core.render.model.SourceThreadMode;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class RenderEngine implements IRenderEngine {
    private final AtomicLong handles = new AtomicLong();
    private volatile CameraPosition camera;
    private volatile PointF pivot;
    private volatile int width;
    private volatile int height;
    private volatile double maxZoom = 20;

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

    @Override public void addGeoJsonSource(long handle) { }
    @Override public void removeAndDestroyGeoJsonSource(long handle) { }
    @Override public void setGeoJsonSourceThreadMode(long handle, SourceThreadMode threadMode) { }
    @Override public void setSourceTileCacheType(String sourceId, int tileCacheType) { }
    @Override public void addImageSource(long handle) { }
    @Override public void removeAndDestroyImageSource(long handle) { }
    @Override public void setCoordinateToImageSource(long handle, LatLng[] coordinates) { }
    @Override public void setImageToImageSource(long handle, Bitmap bitmap) { }
    @Override public void addRasterSource(long handle) { }
    @Override public void removeAndDestroyRasterSource(long handle) { }
    @Override public void setFeatureNum(long handle, int featureNum) { }
    @Override public void refImages(long handle, List<String> imageIds) { }
    @Override public void removeFeature(long handle, int featureId) { }
    @Override public void setAutoMergePropertyKey(long handle, String propertyKey) { }
    @Override public void addFeatureProperty(long handle, int featureId, String key, Object value) { }
    @Override public void setFeatureGeometry(long handle, int featureId, FeatureType type, LatLng latLng) { }
    @Override public void setFeatureGeometry(long handle, int featureId, FeatureType type, List<LatLng> latLngs) { }
    @Override public void setFeatureMultiGeometry(long handle, int featureId, FeatureType type, List<List<LatLng>> latLngs) { }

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

    @Override
    public void moveCamera(CameraPosition position, int durationMs) {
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

    @Override
    public void setPivot(PointF pivot, boolean animated) {
        this.pivot = pivot == null ? null : new PointF(pivot.x, pivot.y);
    }

    @Override
    public PointF getPivot() {
        return pivot == null ? null : new PointF(pivot.x, pivot.y);
    }
}
