// Stand-in for the native map renderer's engine: it hands each created source a new native handle and
// draws nothing; the calls that would feed the renderer do nothing.
package com.sankuai.meituan.mapsdk.core.render;

import android.graphics.Bitmap;

import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.core.render.model.SourceThreadMode;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class RenderEngine implements IRenderEngine {
    private final AtomicLong handles = new AtomicLong();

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
}
