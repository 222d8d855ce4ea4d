// Stand-in for the native map renderer's engine interface: the calls the map's sources, features and camera make on it.
package com.sankuai.meituan.mapsdk.core.render;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.core.render.model.SourceThreadMode;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public interface IRenderEngine {
    long createGeoJsonSource(String sourceId, boolean clustered, SourceThreadMode threadMode);

    void addGeoJsonSource(long handle);

    void removeAndDestroyGeoJsonSource(long handle);

    void setGeoJsonSourceThreadMode(long handle, SourceThreadMode threadMode);

    void setSourceTileCacheType(String sourceId, int tileCacheType);

    long createImageSource(String sourceId, LatLng[] coordinates);

    void addImageSource(long handle);

    void removeAndDestroyImageSource(long handle);

    void setCoordinateToImageSource(long handle, LatLng[] coordinates);

    void setImageToImageSource(long handle, Bitmap bitmap);

    long createRasterSource(String sourceId, String tileUrl, int tileSize);

    void addRasterSource(long handle);

    void removeAndDestroyRasterSource(long handle);

    void setFeatureNum(long handle, int featureNum);

    void refImages(long handle, List<String> imageIds);

    void removeFeature(long handle, int featureId);

    void setAutoMergePropertyKey(long handle, String propertyKey);

    void addFeatureProperty(long handle, int featureId, String key, Object value);

    void setFeatureGeometry(long handle, int featureId, FeatureType type, LatLng latLng);

    void setFeatureGeometry(long handle, int featureId, FeatureType type, List<LatLng> latLngs);

    void setFeatureMultiGeometry(long handle, int featureId, FeatureType type, List<List<LatLng>> latLngs);

    /** The surface's size in pixels, set when the surface changes. */
    void resize(int width, int height);

    int getWidth();

    int getHeight();

    CameraPosition getCameraPosition();

    /** Moves the camera; its zoom is held within the engine's zoom range. */
    void moveCamera(CameraPosition position, int durationMs);

    void setMaxZoom(double maxZoom);

    double getMaxZoom();

    double getZoom();

    double getBearing();

    double getPitch();

    /** The screen point that the camera target stands at; null puts it at the surface's centre. */
    void setPivot(PointF pivot, boolean animated);

    PointF getPivot();
}
