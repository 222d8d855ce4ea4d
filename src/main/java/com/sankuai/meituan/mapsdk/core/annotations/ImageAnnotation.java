/*
 * Lays a bitmap on the map by giving its image source four corner coordinates. The corners come
 * either from explicit bounds or, when none are given, from a position, a width and height in
 * metres, and an anchor. Metres are converted to degrees with a flat metres-per-degree factor,
 * widened for longitude by the cosine of the latitude. Changing the position, size or anchor
 * recomputes the bounds, while bearing and legacy rotation are only stored. saveState and
 * restoreState carry the geometry and opacity in a Bundle, and restoring rebuilds the bounds from
 * them.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import android.os.Bundle;

import com.sankuai.meituan.mapsdk.core.render.model.ImageSource;
import com.sankuai.meituan.mapsdk.maps.interfaces.IGroundOverlay;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.GroundOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * A ground overlay: an image laid on the map over its bounds (given, or its position and size in
 * metres round the anchor), drawn by an image source.
 */
public class ImageAnnotation extends AbstractRasterLayer implements IGroundOverlay {
    /**
     * Used for both axes; longitude spans are also divided by cos(latitude). For example, a height
     * of 1113.1949 m becomes 0.01 degrees of latitude.
     */
    private static final double METRES_PER_DEGREE = 111319.49;
    public BitmapDescriptor image;
    public LatLng position;
    public LatLngBounds bounds;
    public double widthMetres;
    public double heightMetres;
    public float anchorX = 0.5f;
    public float anchorY = 0.5f;
    public float bearing;
    public float legacyRotation;

    public ImageAnnotation(AnnotationContext context, GroundOverlayOptions options) {
        super(context);
        if (options == null) {
            return;
        }
        anchorX = options.getAnchorX();
        anchorY = options.getAnchorY();
        bearing = options.getBearing();
        widthMetres = options.getWidth();
        heightMetres = options.getHeight();
        position = options.getPosition();
        // Transparency is the inverse of opacity: a transparency of 0.2 becomes an opacity of 0.8.
        setOpacity(1f - options.getTransparency());
        setZIndex(options.getZIndex());
        setVisible(options.isVisible());
        setImage(options.getImage());
        // Explicit bounds take priority. The size and position read above are still kept, so a
        // later setPosition, setSize or setAnchor replaces these bounds with computed ones.
        if (options.getBounds() != null) {
            setBounds(options.getBounds());
        } else {
            refreshBounds();
        }
    }

    private void refreshBounds() {
        // A position and a positive width and height are all required. Otherwise the bounds stay
        // as they were, so an overlay made from bounds alone keeps them.
        if (position == null || widthMetres <= 0 || heightMetres <= 0) {
            return;
        }
        double dLat = heightMetres / METRES_PER_DEGREE;
        double dLng = widthMetres / (METRES_PER_DEGREE * Math.cos(Math.toRadians(position.latitude)));
        // An anchor of (0, 0) puts the position at the north-west corner and (1, 1) at the
        // south-east corner. With (0.5, 0.5) and dLat 0.01, the image spans 0.005 degrees either
        // side of the position.
        LatLng southwest = new LatLng(position.latitude - dLat * (1 - anchorY), position.longitude - dLng * anchorX);
        LatLng northeast = new LatLng(position.latitude + dLat * anchorY, position.longitude + dLng * (1 - anchorX));
        setBounds(new LatLngBounds(southwest, northeast));
    }

    @Override
    public void setBounds(LatLngBounds bounds) {
        if (bounds == null || isRemoved()) {
            return;
        }
        // The four corners are passed as north-west, north-east, south-east, south-west.
        this.bounds = bounds;
        ((ImageSource) source).setCoordinates(new LatLng[]{
                new LatLng(bounds.northeast.latitude, bounds.southwest.longitude), bounds.northeast,
                new LatLng(bounds.southwest.latitude, bounds.northeast.longitude), bounds.southwest});
    }

    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

    @Override
    public void setImage(BitmapDescriptor image) {
        if (image == null || isRemoved()) {
            return;
        }
        // The descriptor is kept, and its bitmap is passed to the source, which is used here as an
        // ImageSource.
        this.image = image;
        ((ImageSource) source).setBitmap(image.getBitmap());
    }

    @Override
    public BitmapDescriptor getImage() {
        return image;
    }

    @Override
    public float getAnchorX() {
        return anchorX;
    }

    @Override
    public float getAnchorY() {
        return anchorY;
    }

    @Override
    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        refreshBounds();
    }

    @Override
    public float getBearing() {
        return bearing;
    }

    @Override
    public void setBearing(float bearing) {
        // Stored only; nothing here passes the bearing to the source.
        this.bearing = bearing;
    }

    @Override
    public double getHeight() {
        return heightMetres;
    }

    @Override
    public double getWidth() {
        return widthMetres;
    }

    /**
     * Width and height are in metres. A zero or negative value leaves the current bounds
     * unchanged.
     */
    @Override
    public void setSize(float width, float height) {
        widthMetres = width;
        heightMetres = height;
        refreshBounds();
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public void setPosition(LatLng position) {
        this.position = position;
        refreshBounds();
    }

    @Override
    public void setTransparency(float transparency) {
        setOpacity(1f - transparency);
    }

    @Override
    public void setLegacyRotation(float legacyRotation) {
        this.legacyRotation = legacyRotation;
    }

    @Override
    public float getLegacyRotation() {
        return legacyRotation;
    }

    @Override
    public Bundle saveState() {
        // Neither the bounds nor the image is saved; restoreState rebuilds the bounds from the
        // saved position, size and anchor.
        Bundle state = new Bundle();
        state.putFloat("anchorX", anchorX);
        state.putFloat("anchorY", anchorY);
        state.putFloat("bearing", bearing);
        state.putFloat("opacity", opacity);
        state.putDouble("width", widthMetres);
        state.putDouble("height", heightMetres);
        state.putParcelable("position", position);
        return state;
    }

    @Override
    public void restoreState(Bundle state) {
        if (state == null) {
            return;
        }
        // Each key falls back to the current value when it is missing from the Bundle.
        anchorX = state.getFloat("anchorX", anchorX);
        anchorY = state.getFloat("anchorY", anchorY);
        bearing = state.getFloat("bearing", bearing);
        setOpacity(state.getFloat("opacity", opacity));
        widthMetres = state.getDouble("width", widthMetres);
        heightMetres = state.getDouble("height", heightMetres);
        LatLng saved = state.getParcelable("position");
        if (saved != null) {
            position = saved;
        }
        // Rebuilding only happens when the restored position and size are usable; otherwise the
        // current bounds are kept.
        refreshBounds();
    }
}
