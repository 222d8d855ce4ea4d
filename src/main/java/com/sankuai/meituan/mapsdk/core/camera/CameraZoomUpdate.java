package com.sankuai.meituan.mapsdk.core.camera;

import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateMessage;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

/**
 * A camera update that changes only the zoom: one level in or out, to a level, or by an amount
 * (the message's zoom); target, tilt and bearing stay.
 */
public class CameraZoomUpdate {
    private final CameraUpdateMessage message;

    public CameraZoomUpdate(CameraUpdateMessage message) {
        this.message = message;
    }

    public CameraPosition getCameraPosition(IRenderEngine render) {
        CameraPosition current = render.getCameraPosition();
        if (current == null) {
            return null;
        }
        float zoom;
        switch (message.type) {
            case ZOOM_IN:
                zoom = current.zoom + 1;
                break;
            case ZOOM_OUT:
                zoom = current.zoom - 1;
                break;
            case ZOOM_TO:
                zoom = message.zoom;
                break;
            case ZOOM_BY:
                zoom = current.zoom + message.zoom;
                break;
            default:
                return null;
        }
        if (Float.isNaN(zoom)) {
            return null;
        }
        return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
    }
}
