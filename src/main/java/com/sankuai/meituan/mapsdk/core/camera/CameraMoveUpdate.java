package com.sankuai.meituan.mapsdk.core.camera;

import android.graphics.Point;
import android.graphics.PointF;

import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateMessage;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Projection;

/**
 * A camera update that scrolls the map by pixels: the new target is the point that stood that far
 * from the current target on screen.
 */
public class CameraMoveUpdate {
    private final CameraUpdateMessage message;

    public CameraMoveUpdate(CameraUpdateMessage message) {
        this.message = message;
    }

    public CameraPosition getCameraPosition(IRenderEngine render) {
        CameraPosition current = render.getCameraPosition();
        if (current == null || current.target == null) {
            return null;
        }
        Projection projection = new Projection(current, render.getWidth(), render.getHeight(), render.getPivot());
        Point center = projection.toScreenLocation(current.target);
        PointF moved = new PointF(center.x + message.xPixel, center.y + message.yPixel);
        LatLng target = projection.fromScreenLocation(new Point(Math.round(moved.x), Math.round(moved.y)));
        return target == null ? null : new CameraPosition(target, current.zoom, current.tilt, current.bearing);
    }
}
