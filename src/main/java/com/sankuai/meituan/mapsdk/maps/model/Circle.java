/*
 * Wraps an ICircle delegate and exposes the same interface, passing each call straight through
 * with its arguments and returning the delegate's result unchanged. The wrapper holds no state of
 * its own, so center, radius, colors, visibility and z-index all live in the delegate, and a value
 * read back is whatever the delegate reports. After remove(), how later calls behave is up to the
 * delegate.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.ICircle;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;

/**
 * 圆形
 */

public final class Circle implements ICircle {

    /**
     * Fixed at construction and read by every method, so the wrapper cannot be repointed to
     * another circle.
     */
    private final ICircle delegate;

    public Circle(@NonNull ICircle circleDelegate) {
        delegate = circleDelegate;
    }

    @Override
    public void setClickable(boolean clickable) {
        delegate.setClickable(clickable);
    }

    /**
     * Returns the delegate itself, not this wrapper, typed as IMapElement; the return compiles
     * because an ICircle is an IMapElement.
     */
    public IMapElement getMapElement() {
        return delegate;
    }

    @Override
    public void setZIndex(float zIndex) {
        delegate.setZIndex(zIndex);
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        delegate.setStrokeColor(strokeColor);
    }

    @Override
    public LatLng getCenter() {
        return delegate.getCenter();
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public double getRadius() {
        return delegate.getRadius();
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        delegate.setStrokeWidth(strokeWidth);
    }

    @Override
    public float getStrokeWidth() {
        return delegate.getStrokeWidth();
    }

    @Override
    public boolean isVisible() {
        return delegate.isVisible();
    }

    @Override
    public int getStrokeColor() {
        return delegate.getStrokeColor();
    }

    @Override
    public float getZIndex() {
        return delegate.getZIndex();
    }

    @Override
    public boolean isFilled() {
        return delegate.isFilled();
    }

    @Override
    public int getFillColor() {
        return delegate.getFillColor();
    }

    @Override
    public void setCenter(@NonNull LatLng center) {
        delegate.setCenter(center);
    }

    @Override
    public void setRadius(double radius) {
        delegate.setRadius(radius);
    }

    @Override
    public void remove() {
        delegate.remove();
    }

    @Override
    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

    @Override
    @Deprecated
    public boolean contains(@NonNull LatLng point) {
        return delegate.contains(point);
    }

    @Override
    public void setFillColor(int fillColor) {
        delegate.setFillColor(fillColor);
    }
}
