package com.sankuai.meituan.mapsdk.core.camera;

import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateMessage;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

/**
 * A camera update that changes only the tilt (the message's tilt angle).
 */
public class CameraTiltUpdate {
    private final CameraUpdateMessage message;

    public CameraTiltUpdate(CameraUpdateMessage message) {
        this.message = message;
    }

    public CameraPosition getCameraPosition(IRenderEngine render) {
        CameraPosition current = render.getCameraPosition();
        if (current == null || Float.isNaN(message.tilt)) {
            return null;
        }
        return new CameraPosition(current.target, current.zoom, message.tilt, current.bearing);
    }
}
