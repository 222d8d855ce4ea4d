package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

/**
 * The map that the SDK's own helpers (padding holder, custom location) work on.
 */
public interface IMTMap {

    /**
     * Puts the camera target at this pixel of the map view.
     */
    void setCenterPoint(float x, float y);

    CameraPosition getCameraPosition();

    float getZoomLevel();

    void moveCamera(CameraUpdate update);

    void animateCamera(CameraUpdate update);

    void animateCamera(CameraUpdate update, long duration, MTMap.CancelableCallback callback);

    Marker addMarker(MarkerOptions options);

    Circle addCircle(CircleOptions options);

    void addOnCameraChangeListener(MTMap.OnCameraChangeListener listener);

    void removeOnCameraChangeListener(MTMap.OnCameraChangeListener listener);

    /** Books a call made on the map (its caller, method, code, place and detail). */
    void reportEvent(Class<?> caller, String method, int code, LatLng latLng, String detail);
}
