/*
 * Describes the start-point marker. It fixes the type to START, builds MarkerOptions only when an
 * icon is set, and keeps the marker always shown, fixed in place and not clickable. setOrder and
 * setZIndex store their input shifted by fixed offsets. setOrder also pushes a changed z-index
 * into options that are already built and raises the dirty flag, so the owning
 * DoubleMarkerConfigInfo rebuilds its title.
 */
package com.meituan.sankuai.navisdk_ui.map.custom;

import android.content.Context;

import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerDealStrategy;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerType;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

public class StartPointConfigInfo extends MarkerConfigInfo
{

    public StartPointConfigInfo(BitmapDescriptor icon, String text, LatLng position, float anchorX, float anchorY)
    {
        super(icon, text, position, anchorX, anchorY);
        type = MarkerType.START;
    }

    @Override
    public void buildOptions(Context context)
    {
        // Without an icon, options are left as they were, which is null for a new object.
        if (hasIcon())
        {
            options = new MarkerOptions()
                    .icon(icon)
                    .position(new LatLng(position.latitude, position.longitude))
                    .infoWindowEnable(false)
                    .anchor(anchorX, anchorY)
                    .zIndex(order);
        }
    }

    @Override
    public void setOrder(int order)
    {
        // The stored order already includes the route offset, so buildOptions uses it as is. A
        // call made before buildOptions only stores the value, because options is still null.
        this.order = order + UiConstants.MarkerIndex.zIndexRoute3;
        if (options != null && this.order != options.getZIndex())
        {
            options.zIndex(this.order);
            setDirty(true);
        }
    }

    @Override
    public void onZoomChanged(float zoom)
    {
        // The zoom level is ignored; every zoom change resets the strategy to alwaysShow.
        strategy = MarkerDealStrategy.alwaysShow;
    }

    @Override
    public boolean isMovable()
    {
        return false;
    }

    @Override
    public boolean hasIcon()
    {
        return icon != null;
    }


    @Override
    public boolean isClickable()
    {
        return false;
    }

    @Override
    public void setZIndex(int zIndex)
    {
        // The value is stored with a fixed offset of 2900000, so getZIndex on the owning
        // DoubleMarkerConfigInfo returns the shifted value.
        this.zIndex = zIndex + 2900000;
    }
}
