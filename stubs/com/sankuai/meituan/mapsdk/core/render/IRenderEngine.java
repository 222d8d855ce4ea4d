// Stand-in for the native map renderer's engine interface: the calls the map's sources, features and camera make on it.
package com.sankuai.meituan.mapsdk.core.render;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.meituan.mtmap.rendersdk.IZoomUtil;
import com.meituan.mtmap.rendersdk.QueryObserver;

import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.core.render.model.SourceThreadMode;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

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

    PointF getCenterPoint();

    int getSurfaceWidth();

    int getSurfaceHeight();

    /** Moves the camera by screen pixels (over the duration). */
    void moveBy(PointF offset, int durationMs);

    /** Moves the camera so its target lands inside the surface less the padding (left, top, right, bottom). */
    void setCameraPosition(CameraPosition position, float[] padding, int durationMs);

    /** As setCameraPosition, zooming out and back in on the way. */
    void flyTo(CameraPosition position, float[] padding, int durationMs);

    void cancelAnimation();

    /** Keeps the camera's target inside the bounds; null lifts the limit. */
    void setLimitBounds(LatLngBounds bounds);

    LatLngBounds getLimitBounds();

    void setZoomUtil(IZoomUtil zoomUtil);

    double toRenderZoom(double zoom);

    LatLng getLatLngByScreenCoordinate(PointF point);

    boolean isPointInPolygon(List<LatLng> polygon, LatLng point);

    void addImage(String name, Bitmap bitmap);

    void removeImage(String name);

    Bitmap getImage(String name);

    void setQueryObserver(QueryObserver observer);

    /** Starts a query of the features drawn at the surface point; the observer gets the result. */
    long queryRenderedFeaturesByOrder(int x, int y);

    int getFeatureNum(long queryHandle);

    FeatureType getFeatureType(long queryHandle, int index);

    /** 0 none, 1 boolean, 2 long, 3 double, 4 string. */
    int getFeaturePropertyType(long queryHandle, int index, String key);

    String getFeatureStringProperty(long queryHandle, int index, String key);

    String getFeatureStringProperty2(long queryHandle, int index, String key);

    long getFeatureLongProperty(long queryHandle, int index, String key);

    double getFeatureDoubleProperty(long queryHandle, int index, String key);

    boolean getFeatureBooleanProperty(long queryHandle, int index, String key);

    /** Where a screen UI (by id) is drawn; null removes it. */
    void setScreenUi(int id, RectF bounds);

    /** The id of the topmost screen UI at the surface point, 0 for none. */
    int queryScreenUi(float x, float y);

    void requestRender();

    void setPause(boolean pause);

    void load();

    void unload();

    void update();
}
