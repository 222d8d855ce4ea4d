package com.sankuai.meituan.mapsdk.core.camera;

import android.graphics.PointF;

import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.mapcore.utils.PointD;
import com.sankuai.meituan.mapsdk.mapcore.utils.SphericalMercatorProjection;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateMessage;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * Fits bounds into the renderer's surface less the message's padding: the largest zoom at which the
 * bounds (north up, in Web Mercator) fit the padded rectangle, within the renderer's maximum zoom, and
 * the target that puts the bounds'
 * centre at that rectangle's centre while the target itself stands at the renderer's pivot (the
 * surface's centre when none is set).
 */
public class CameraBoundsUpdate {
    private static final double TILE_SIZE = 256;

    private final CameraUpdateMessage message;

    public CameraBoundsUpdate(CameraUpdateMessage message) {
        this.message = message;
    }

    /**
     * The fitted position, or null without bounds or before the surface has a size.
     */
    public CameraPosition getCameraPosition(IRenderEngine render) {
        LatLngBounds bounds = message.bounds;
        int width = render.getWidth();
        int height = render.getHeight();
        if (bounds == null || bounds.southwest == null || bounds.northeast == null || width <= 0 || height <= 0) {
            return null;
        }
        SphericalMercatorProjection world = new SphericalMercatorProjection(TILE_SIZE);
        PointD sw = world.toPoint(bounds.southwest);
        PointD ne = world.toPoint(bounds.northeast);
        double spanX = Math.max(Math.abs(ne.x - sw.x), 1e-12);
        double spanY = Math.max(Math.abs(ne.y - sw.y), 1e-12);
        double areaWidth = Math.max(1, width - message.paddingLeft - message.paddingRight);
        double areaHeight = Math.max(1, height - message.paddingTop - message.paddingBottom);
        double zoom = Math.min(render.getMaxZoom(), Math.log(Math.min(areaWidth / spanX, areaHeight / spanY)) / Math.log(2));

        double scale = Math.pow(2, zoom);
        double centerX = (sw.x + ne.x) / 2 * scale;
        double centerY = (sw.y + ne.y) / 2 * scale;
        double areaCenterX = message.paddingLeft + areaWidth / 2;
        double areaCenterY = message.paddingTop + areaHeight / 2;
        PointF pivot = render.getPivot();
        double targetScreenX = pivot != null ? pivot.x : width / 2.0;
        double targetScreenY = pivot != null ? pivot.y : height / 2.0;
        PointD targetPoint = new PointD(centerX - (areaCenterX - targetScreenX), centerY - (areaCenterY - targetScreenY));
        LatLng target = new SphericalMercatorProjection(TILE_SIZE * scale).toLatLng(targetPoint);
        return new CameraPosition(target, (float) zoom, 0f, 0f);
    }
}
