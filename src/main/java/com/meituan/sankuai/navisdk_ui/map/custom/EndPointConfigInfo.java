/*
 * Marker configuration for the route end point: it uses the caller's icon, is always shown without
 * avoidance and is never movable. Its z-index starts at 3000000, above the building and door
 * bases, and its order sits in the zIndexRoute2 layer.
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

public class EndPointConfigInfo extends MarkerConfigInfo {
    public EndPointConfigInfo(final BitmapDescriptor icon, final String text, final LatLng position, float anchorX, float anchorY) {
        super(icon, text, position, anchorX, anchorY);
        this.type = MarkerType.END;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void setZIndex(final int index) {
        this.zIndex = 3000000 + index;
    }

    @Override
    public void buildOptions(final Context context) {
        if (this.hasIcon()) {
            options = new MarkerOptions()
                    .icon(icon)
                    .position(new LatLng(position.latitude, position.longitude))
                    .infoWindowEnable(false)
                    .anchor(anchorX, anchorY)
                    .zIndex(order);
        }
    }

    @Override
    public void setOrder(final int index) {
        this.order = UiConstants.MarkerIndex.zIndexRoute2 + index;
        // Dirty is set only when the order changed, so the map marker is updated only then.
        if (options != null && order != options.getZIndex()) {
            options.zIndex(order);
            setDirty(true);
        }
    }

    @Override
    public void onZoomChanged(final float zoom) {
        // The zoom level is ignored; the end point is placed even when it overlaps markers placed
        // before it.
        this.strategy = MarkerDealStrategy.alwaysShow;
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public boolean hasIcon() {
        return icon != null;
    }
}
