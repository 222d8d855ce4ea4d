/*
 * Carries one camera request: the type fixed at construction plus the public fields that type's
 * factory method fills, while the other fields keep their defaults (null, 0, or NaN for zoom and
 * tilt). The getters expose these fields through ICameraUpdate to the code that turns the request
 * into a camera position.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.interfaces.ICameraUpdate;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * What a camera update asks for: its type and the values that type reads. The map turns it into a
 * camera position against the renderer's current camera and surface (core.camera).
 */
public class CameraUpdateMessage implements ICameraUpdate {

    public enum CameraUpdateType {
        NEW_CAMERA_POSITION,
        NEW_CAMERA_POSITION_WITH_PADDING,
        NEW_LATLNG,
        NEW_LATLNG_ZOOM,
        NEW_LATLNG_BOUNDS,
        NEW_LATLNG_BOUNDS_RECT,
        NEW_LATLNG_BOUNDS_WITH_PIXEL,
        SCROLL_BY,
        ZOOM_IN,
        ZOOM_OUT,
        ZOOM_TO,
        ZOOM_BY,
        CHANGE_TILT
    }

    public final CameraUpdateType type;
    public CameraPosition cameraPosition;
    public LatLng latLng;
    /**
     * NaN means no zoom was given: newLatLng leaves it NaN and newLatLngZoom sets it. Test it with
     * Float.isNaN, since NaN never equals itself.
     */
    public float zoom = Float.NaN;
    public LatLngBounds bounds;
    /**
     * Pixels kept free on each side of the view for bounds fits; all four stay 0 unless
     * newLatLngBoundsRect sets them.
     */
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    /** A scroll's pixels (SCROLL_BY); a tilt's angle (CHANGE_TILT). */
    public float xPixel;
    public float yPixel;
    public float tilt = Float.NaN;

    public CameraUpdateMessage(CameraUpdateType type) {
        this.type = type;
    }

    @Override
    public Object getParam() {
        // Returns the type itself, so a caller can switch on it.
        return type;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

    @Override
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    @Override
    public float getTilt() {
        // Reads the tilt of cameraPosition, or 0 when there is none, rather than the tilt field.
        return cameraPosition != null ? cameraPosition.tilt : 0f;
    }

    @Override
    public String toString() {
        return "CameraUpdateMessage{" + type + ", position=" + cameraPosition + ", latLng=" + latLng + ", zoom=" + zoom
                + ", bounds=" + bounds + ", padding=" + paddingLeft + "," + paddingRight + "," + paddingTop + "," + paddingBottom + "}";
    }
}
