/*
 * Wraps an IHeatOverlay delegate and forwards each call to it unchanged, so the points, radius,
 * z-index and visibility all live in the delegate; setOptions hands a whole HeatOverlayOptions
 * object to the delegate at once.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import androidx.annotation.Nullable;

import com.sankuai.meituan.mapsdk.maps.interfaces.IHeatOverlay;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;

import java.util.List;

/**
 * 热力图图层
 */
public final class HeatOverlay implements IHeatOverlay {


    private final IHeatOverlay delegate;

    /**
     * No null annotation or check here; with a null delegate every later call throws
     * NullPointerException.
     */
    public HeatOverlay(IHeatOverlay heatOverlayDelegate) {
        this.delegate = heatOverlayDelegate;
    }


    public IMapElement getMapElement() {
        return delegate;
    }


    @Override
    public void setZIndex(float v) {
        delegate.setZIndex(v);
    }

    /**
     * Marked nullable, so callers must handle a null list from the delegate.
     */
    @Nullable
    @Override
    public List<LatLng> getPoints() {
        return delegate.getPoints();
    }

    @Override
    public void setOptions(HeatOverlayOptions heatOverlayOptions) {
        delegate.setOptions(heatOverlayOptions);
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public int getRadius() {
        return delegate.getRadius();
    }

    @Override
    public boolean isVisible() {
        return delegate.isVisible();
    }

    @Override
    public float getZIndex() {
        return delegate.getZIndex();
    }

    @Override
    public void remove() {
        delegate.remove();
    }

    @Override
    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

}
