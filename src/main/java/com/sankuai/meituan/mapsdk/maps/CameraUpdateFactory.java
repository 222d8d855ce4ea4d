package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.CameraUpdateMessage.CameraUpdateType;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateType.NEW_CAMERA_POSITION);
        message.cameraPosition = cameraPosition;
        return new CameraUpdate(message);
    }

    /**
     * Centres the camera on the point; zoom, tilt and bearing stay.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateType.NEW_LATLNG);
        message.latLng = latLng;
        return new CameraUpdate(message);
    }

    /**
     * Centres the camera on the point at the zoom; tilt and bearing stay.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateType.NEW_LATLNG_ZOOM);
        message.latLng = latLng;
        message.zoom = zoom;
        return new CameraUpdate(message);
    }

    /**
     * Fits the bounds inside the view less the padding on each side (pixels).
     */
    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateType.NEW_LATLNG_BOUNDS_RECT);
        message.bounds = bounds;
        message.paddingLeft = paddingLeft;
        message.paddingRight = paddingRight;
        message.paddingTop = paddingTop;
        message.paddingBottom = paddingBottom;
        return new CameraUpdate(message);
    }
}
