package com.sankuai.meituan.mapsdk.core.camera;

import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateMessage;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

/**
 * A camera update that names its target: a whole position, or a point (and zoom) that keeps the
 * renderer's other camera values.
 */
public class CameraPositionUpdate {
    private final CameraUpdateMessage message;

    public CameraPositionUpdate(CameraUpdateMessage message) {
        this.message = message;
    }

    /**
     * The new position, or null when the message names none.
     */
    public CameraPosition getCameraPosition(IRenderEngine render) {
        switch (message.type) {
            case NEW_CAMERA_POSITION:
            case NEW_CAMERA_POSITION_WITH_PADDING:
                return message.cameraPosition;
            case NEW_LATLNG:
            case NEW_LATLNG_ZOOM: {
                if (message.latLng == null) {
                    return null;
                }
                CameraPosition current = render.getCameraPosition();
                if (current == null) {
                    return null;
                }
                float zoom = message.type == CameraUpdateMessage.CameraUpdateType.NEW_LATLNG_ZOOM ? message.zoom : current.zoom;
                return new CameraPosition(message.latLng, zoom, current.tilt, current.bearing);
            }
            default:
                return null;
        }
    }
}
