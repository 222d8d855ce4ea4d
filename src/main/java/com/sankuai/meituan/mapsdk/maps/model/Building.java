/*
 * Wraps an IBuilding delegate and passes every getter, setter and remove call straight through, so
 * its visible state is whatever the delegate holds.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IBuilding;

import java.util.List;

public final class Building implements IBuilding {
    /**
     * Final and marked non-null in the constructor; no method checks it, so a null delegate makes
     * the first call throw a NullPointerException.
     */
    private final IBuilding building;
    public Building(@NonNull IBuilding building) {
        this.building = building;
    }

    /** {@inheritDoc} */
    @Override
    public void setZIndex(float zIndex) {
        building.setZIndex(zIndex);
    }

    /** {@inheritDoc} */
    @Override
    public List<LatLng> getPoints() {
        return building.getPoints();
    }

    /** {@inheritDoc} */
    @Override
    public float getHeight() {
        return building.getHeight();
    }

    /** {@inheritDoc} */
    @Override
    public String getId() {
        return building.getId();
    }

    /** {@inheritDoc} */
    @Override
    public int getLevel() {
        return building.getLevel();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isVisible() {
        return building.isVisible();
    }

    /** {@inheritDoc} */
    @Override
    public int getColor() {
        return building.getColor();
    }

    /** {@inheritDoc} */
    @Override
    public float getZIndex() {
        return building.getZIndex();
    }

    /** {@inheritDoc} */
    @Override
    public void setHeight(float height) {
        // No clamping happens here, unlike BuildingOptions.setHeight; any limit on height rests
        // with the delegate.
        building.setHeight(height);
    }

    /** {@inheritDoc} */
    @Override
    public void remove() {
        // After remove, later calls still reach the delegate; what they do then depends on it.
        building.remove();
    }

    /** {@inheritDoc} */
    @Override
    public void setLevel(int level) {
        building.setLevel(level);
    }

    /** {@inheritDoc} */
    @Override
    public void setVisible(boolean visible) {
        building.setVisible(visible);
    }

    /** {@inheritDoc} */
    @Override
    public void setColor(int color) {
        building.setColor(color);
    }
}
