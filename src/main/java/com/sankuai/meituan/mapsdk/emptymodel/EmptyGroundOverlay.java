package com.sankuai.meituan.mapsdk.emptymodel;

import android.os.Bundle;

import com.sankuai.meituan.mapsdk.maps.interfaces.IGroundOverlay;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

@Deprecated
public class EmptyGroundOverlay implements IGroundOverlay {
    @Override
    public LatLngBounds getBounds() {
        // Bounds, id, position and image are always null, so callers must handle null instead of
        // assuming an overlay exists.
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public LatLng getPosition() {
        return null;
    }

    @Override
    public void remove() {

    }

    @Override
    public void restoreState(Bundle bundle) {

    }

    @Override
    public Bundle saveState() {
        // Returns no Bundle, so a save and restore round trip carries nothing.
        return null;
    }

    @Override
    public void setAnchor(float v, float v1) {

    }

    @Override
    public void setBearing(float v) {

    }

    @Override
    public void setImage(BitmapDescriptor bitmapDescriptor) {

    }

    @Override
    public void setBounds(LatLngBounds latLngBounds) {

    }

    @Override
    public void setPosition(LatLng latLng) {

    }

    @Override
    public void setSize(float v, float v1) {

    }

    @Override
    public void setTransparency(float v) {

    }

    @Override
    public void setOpacity(float v) {

    }

    @Override
    public void setVisible(boolean b) {

    }

    @Override
    public void setZIndex(float v) {

    }

    @Override
    public boolean isVisible() {
        // Stays false even after setVisible(true), because the setter above discards its argument.
        return false;
    }

    @Override
    public float getAnchorX() {
        return 0;
    }

    @Override
    public float getAnchorY() {
        return 0;
    }

    @Override
    public float getBearing() {
        return 0;
    }

    @Override
    public BitmapDescriptor getImage() {
        return null;
    }

    @Override
    public void setLegacyRotation(float v) {

    }

    @Override
    public float getLegacyRotation() {
        return 0;
    }

    @Override
    public float getOpacity() {
        // Opacity, anchor, bearing, z-index and size always read back as zero regardless of
        // earlier setters.
        return 0;
    }

    @Override
    public float getZIndex() {
        return 0;
    }

    @Override
    public double getHeight() {
        return 0;
    }

    @Override
    public double getWidth() {
        return 0;
    }
}
