/*
 * Wraps an IArrow delegate and forwards every getter, setter and remove call to it unchanged,
 * adding no state of its own. Equality and hashing both come from the delegate, so two wrappers
 * around equal delegates compare equal and hash alike. No method checks for a null delegate, so
 * the constructor must receive a non-null one or the first call throws a NullPointerException.
 * Height is set together with its unit through setHeight, and the unit can be read back through
 * either getUnit or getHeightUnit.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.sankuai.meituan.mapsdk.maps.interfaces.IArrow;

import java.util.List;

public class Arrow implements IArrow {
    /**
     * The only state; final, so a wrapper stays bound to one delegate for its whole life.
     */
    private final IArrow arrow;

    public Arrow(IArrow arrow) {
        this.arrow = arrow;
    }

    /** {@inheritDoc} */
    @Override
    public float getElevation() {
        return arrow.getElevation();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // The identity check returns early before the delegates are compared.
        if (this == obj) {
            return true;
        }

        // Uses getClass rather than instanceof, so a subclass of Arrow never equals a plain Arrow
        // even when both hold the same delegate.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Arrow arr = (Arrow) obj;
        // Two wrappers are equal when their delegates are equal by the delegate's own equals.
        return arrow.equals(arr.arrow);
    }

    /** {@inheritDoc} */
    @Override
    public void setStrokeColor(int color) {
        arrow.setStrokeColor(color);
    }

    /** {@inheritDoc} */
    @Override
    public void setBorderWidth(float width) {
        arrow.setBorderWidth(width);
    }

    /** {@inheritDoc} */
    @Override
    public void setLegacyHeight(float height) {
        // Legacy height is kept by the delegate separately from the width.
        arrow.setLegacyHeight(height);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDashed() {
        return arrow.isDashed();
    }

    /** {@inheritDoc} */
    @Override
    public int getFillColor() {
        return arrow.getFillColor();
    }

    @Override
    public void setDashed(boolean dashed) {
        arrow.setDashed(dashed);
    }

    /** {@inheritDoc} */
    @Override
    public float getBorderWidth() {
        return arrow.getBorderWidth();
    }

    /**
     * Same result as getHeightUnit; both read the delegate's unit.
     */
    public ArrowOptions.HeightUnit getUnit() {
        return arrow.getHeightUnit();
    }

    /** {@inheritDoc} */
    @Override
    public void setZIndex(float index) {
        arrow.setZIndex(index);
    }

    /** {@inheritDoc} */
    @Override
    public List<LatLng> getPoints() {
        return arrow.getPoints();
    }

    /** {@inheritDoc} */
    @Override
    public void setWidth(float width) {
        arrow.setWidth(width);
    }

    /** {@inheritDoc} */
    @Override
    public float getWidth() {
        return arrow.getWidth();
    }

    /** {@inheritDoc} */
    @Override
    public void setFillColor(int color) {
        arrow.setFillColor(color);
    }

    /** {@inheritDoc} */
    @Override
    public void setMinPitch(float minPitch) {
        arrow.setMinPitch(minPitch);
    }

    /** {@inheritDoc} */
    @Override
    public Object getTag() {
        return arrow.getTag();
    }

    /** {@inheritDoc} */
    @Override
    public void setPoints(List<LatLng> points, float color) {
        // The second argument is passed through as given; its meaning rests with the delegate.
        arrow.setPoints(points, color);
    }

    /** {@inheritDoc} */
    @Override
    public float getHeight() {
        return arrow.getHeight();
    }

    /** {@inheritDoc} */
    @Override
    public String getId() {
        return arrow.getId();
    }

    /** {@inheritDoc} */
    @Override
    public float getMinPitch() {
        return arrow.getMinPitch();
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Matches equals, which also defers to the delegate, so equal wrappers share a hash code.
        return arrow.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isVisible() {
        return arrow.isVisible();
    }

    /** {@inheritDoc} */
    @Override
    public float getLegacyHeight() {
        // Reads the delegate's legacy height, which is separate from getWidth().
        return arrow.getLegacyHeight();
    }

    /** {@inheritDoc} */
    @Override
    public int getStrokeColor() {
        return arrow.getStrokeColor();
    }

    /** {@inheritDoc} */
    @Override
    public void setTag(Object tag) {
        arrow.setTag(tag);
    }

    /** {@inheritDoc} */
    @Override
    public float getZIndex() {
        return arrow.getZIndex();
    }

    /** {@inheritDoc} */
    @Override
    public float getOpacity() {
        return arrow.getOpacity();
    }

    /** {@inheritDoc} */
    @Override
    public void remove() {
        arrow.remove();
    }

    /** {@inheritDoc} */
    @Override
    public void setVisible(boolean visible) {
        arrow.setVisible(visible);
    }

    /** {@inheritDoc} */
    @Override
    public void setOpacity(float opacity) {
        // The value range rests with the delegate; nothing is clamped here.
        arrow.setOpacity(opacity);
    }

    /** {@inheritDoc} */
    @Override
    public void setBorderColor(int color) {
        arrow.setBorderColor(color);
    }

    /** {@inheritDoc} */
    @Override
    public void setHeight(float height, ArrowOptions.HeightUnit unit) {
        // Height and its unit reach the delegate in one call, so they cannot be set apart through
        // this wrapper.
        arrow.setHeight(height, unit);
    }

    /** {@inheritDoc} */
    @Override
    public int getDashColor() {
        return arrow.getDashColor();
    }

    /** {@inheritDoc} */
    @Override
    public void setElevation(float elevation) {
        arrow.setElevation(elevation);
    }

    /** {@inheritDoc} */
    @Override
    public ArrowOptions.HeightUnit getHeightUnit() {
        return arrow.getHeightUnit();
    }
}
