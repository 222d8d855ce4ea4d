/*
 * Base data for a map marker with a label: position, icon, text, anchors and ordering fields, plus
 * the MarkerOptions that each subclass builds in buildOptions. DoubleMarkerConfigInfo reads these
 * fields to place the icon and its title. The dirty flag tells it to rebuild the title even when
 * the side has not changed.
 */
package com.meituan.sankuai.navisdk_ui.map.custom.inner;

import android.content.Context;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

public abstract class MarkerConfigInfo
{

    public LatLng position;
    public String label;
    public int zIndex;
    public int style;
    public int textStyle;
    public String text;
    public int order;
    public MarkerDealStrategy strategy;
    /**
     * Label width limit in dp, 78 by default. measureText converts it to pixels, and setMaxWidth
     * returns this so that calls can be chained.
     */
    public int maxWidth = 78;
    public float anchorX;
    public float anchorY;

    /**
     * Null until buildOptions runs; DoubleMarkerConfigInfo calls buildOptions only while it is
     * null.
     */
    protected MarkerOptions options;
    public BitmapDescriptor icon;
    public MarkerType type;

    /**
     * Raised by setConfig and by a subclass's setOrder when the z-index changes; refreshMarker
     * rebuilds the title while it is set.
     */
    private boolean dirty = false;

    public MarkerConfigInfo(BitmapDescriptor icon, String text, LatLng position, float anchorX, float anchorY)
    {
        this.icon = icon;
        this.text = text;
        this.position = position;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public abstract void buildOptions(Context context);

    public abstract void setOrder(int order);

    public abstract void onZoomChanged(float zoom);

    public int getMaxWidth()
    {
        return maxWidth;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public abstract boolean isMovable();

    public abstract boolean hasIcon();

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public MarkerConfigInfo setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
        return this;
    }


    public abstract boolean isClickable();

    public abstract void setZIndex(int zIndex);
}
