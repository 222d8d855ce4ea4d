/*
 * Wraps an IGroundOverlay delegate and implements the same interface by passing each call and its
 * arguments to the delegate and returning its results. Position, bounds, size, anchor, bearing,
 * image, opacity, transparency, z-index and visibility are all kept by the delegate, so reads
 * reflect whatever the delegate reports. saveState and restoreState hand a Bundle to and from the
 * delegate, and the wrapper adds nothing to it.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IGroundOverlay;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;

/**
 * 图片层
 */
public final class GroundOverlay implements IGroundOverlay {

    /**
     * Final and set once; no method checks it for null, so a null delegate makes every call throw
     * NullPointerException.
     */
    private final IGroundOverlay delegate;

    public GroundOverlay(@NonNull IGroundOverlay groundOverlayDelegate) {
        delegate = groundOverlayDelegate;
    }

    /**
     * Forwards to the delegate's legacy rotation setter.
     */
    @Deprecated
    @Override
    public void setLegacyRotation(float rotation) {
        delegate.setLegacyRotation(rotation);
    }

    @Override
    public LatLngBounds getBounds() {
        return delegate.getBounds();
    }

    /**
     * u and v are passed through unchecked, so any range rule is left to the delegate.
     */
    @Override
    public void setAnchor(float u, float v) {
        delegate.setAnchor(u, v);
    }

    @Override
    public void setBearing(float bearing) {
        delegate.setBearing(bearing);
    }

    /**
     * Takes float width and height, while getWidth and getHeight return double values from the
     * delegate.
     */
    @Override
    public void setSize(float width, float height){
        delegate.setSize(width, height);
    }

    @Override
    public float getAnchorX() {
        return delegate.getAnchorX();
    }

    /**
     * Returns the delegate itself typed as IMapElement, not this wrapper.
     */
    public IMapElement getMapElement() {
        return delegate;
    }

    @Override
    public void setZIndex(float zIndex) {
        delegate.setZIndex(zIndex);
    }

    /**
     * @hide
     */
    @Override
    public void setOpacity(float opacity) {
        delegate.setOpacity(opacity);
    }

    /**
     * @hide
     */
    @Override
    public float getOpacity() {
        return delegate.getOpacity();
    }

    @Override
    public float getBearing() {
        return delegate.getBearing();
    }

    @Override
    public double getHeight() {
        return delegate.getHeight();
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public LatLng getPosition() {
        return delegate.getPosition();
    }

    @Override
    public double getWidth() {
        return delegate.getWidth();
    }

    /**
     * The returned Bundle comes straight from the delegate; it pairs with restoreState, which
     * passes a Bundle back.
     */
    @Override
    public Bundle saveState() {
        return delegate.saveState();
    }

    @Override
    public boolean isVisible() {
        return delegate.isVisible();
    }

    @Override
    public void setBounds(LatLngBounds bounds) {
        delegate.setBounds(bounds);
    }

    @Override
    public void restoreState(Bundle bundle) {
        delegate.restoreState(bundle);
    }

    @Override
    public float getZIndex() {
        return delegate.getZIndex();
    }

    @Override
    public void setImage(BitmapDescriptor image) {
        delegate.setImage(image);
    }

    @Override
    public void remove() {
        delegate.remove();
    }

    @Override
    public void setPosition(LatLng position) {
        delegate.setPosition(position);
    }

    @Override
    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

    /**
     * setOpacity and setTransparency forward to separate delegate methods; any link between the
     * two values is kept by the delegate.
     */
    @Override
    public void setTransparency(float transparency) {
        delegate.setTransparency(transparency);
    }

    /**
     * @hide
     * @deprecated
     */
    @Deprecated
    @Override
    public float getLegacyRotation() {
        // Reads the legacy rotation, pairing with setLegacyRotation.
        return delegate.getLegacyRotation();
    }

    @Override
    public BitmapDescriptor getImage() {
        return delegate.getImage();
    }

    @Override
    public float getAnchorY() {
        return delegate.getAnchorY();
    }
}
