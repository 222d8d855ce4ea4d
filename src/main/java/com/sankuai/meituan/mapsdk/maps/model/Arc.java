/*
 * Wraps an IArc delegate and forwards each call to it, so a null delegate gives an inert arc
 * instead of failing. Every method checks the delegate first: setters and remove do nothing,
 * getters return fixed fallbacks such as 0, false, null or placeholder arrays, and otherwise the
 * delegate's result is returned unchanged. getElement exposes the delegate as an IMapElement.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.sankuai.meituan.mapsdk.maps.interfaces.IArc;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;

public final class Arc implements IArc {

    /**
     * May be null; every method below tests it before use.
     */
    private final IArc target;

    public Arc(IArc target) {
        this.target = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillPointsAndColors(float[] points, int[] colors) {
        if (target == null) {
            return;
        }
        target.fillPointsAndColors(points, colors);
    }

    /** {@inheritDoc} */
    @Override
    public float[] getPoints() {
        if (target == null) {
            // The fallback is a one-element array holding 0, not an empty array, so callers
            // reading index 0 still get a value.
            return new float[]{0};
        }
        return target.getPoints();
    }

    /** {@inheritDoc} */
    @Override
    public void setZIndex(float zIndex) {
        if (target == null) {
            return;
        }
        target.setZIndex(zIndex);
    }

    /** {@inheritDoc} */
    @Override
    public void setColor(int color) {
        if (target == null) {
            return;
        }
        target.setColor(color);
    }

    /** {@inheritDoc} */
    @Override
    public void setWidth(float width) {
        if (target == null) {
            return;
        }
        target.setWidth(width);
    }

    @Override
    public int[] getColors() {
        if (target == null) {
            // getColor() returns 0 when the delegate is null, so this yields the one-element array
            // {0}.
            return new int[] {
                    getColor()
            };
        }
        return target.getColors();
    }

    @Override
    public void remove() {
        if (target == null) {
            return;
        }
        target.remove();
    }

    @Override
    public void setVisible(boolean visible) {
        if (target == null) {
            return;
        }
        target.setVisible(visible);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LatLngBounds getBounds() {
        if (target == null) {
            return null;
        }
        return target.getBounds();
    }

    /**
     * Returns the raw delegate, which may be null; unlike the other methods it has no fallback.
     */
    public IMapElement getElement() {
        return target;
    }

    @Override
    public String getId() {
        if (target == null) {
            return null;
        }
        return target.getId();
    }

    /** {@inheritDoc} */
    @Override
    public float getWidth() {
        if (target == null) {
            return 0;
        }
        return target.getWidth();
    }

    @Override
    public boolean isVisible() {
        if (target == null) {
            return false;
        }
        return target.isVisible();
    }

    @Override
    public int getColor() {
        if (target == null) {
            return 0;
        }
        return target.getColor();
    }

    @Override
    public float getZIndex() {
        if (target == null) {
            return 0;
        }
        return target.getZIndex();
    }
}
