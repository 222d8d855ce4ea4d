/*
 * Marker configuration for a building-number label whose icon is rendered from its text, so a
 * building with empty text has no icon and builds no options. The zoom level decides whether it is
 * always shown, hidden or placed with collision avoidance, and setOrder and setZIndex lift it into
 * the building layer range.
 */
package com.meituan.sankuai.navisdk_ui.map.custom;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerDealStrategy;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerType;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

public class BuildingConfigInfo extends MarkerConfigInfo {
    public BuildingConfigInfo(final String text, final LatLng position) {
        // No bitmap is passed in; the anchor (0.5, 0.5) centers the rendered text label on the
        // position.
        super(null, text, position, 0.5f, 0.5f);
        this.type = MarkerType.BUILDING_NUMBER;
    }

    @Override
    public void buildOptions(final Context context) {
        if (hasIcon()) {
            icon = BitmapUtils.createTitleMarkerIcon(context, text, this.style,
                0, 0, 0, this.maxWidth);
            options = new MarkerOptions()
                .icon(icon)
                .position(new LatLng(position.latitude, position.longitude))
                .infoWindowEnable(false)
                .anchor(anchorX, anchorY)
                .zIndex(order);
        }
    }

    @Override
    public void onZoomChanged(final float zoom) {
        // At or above maxZoom the label skips avoidance; at or below highZoomB it is hidden;
        // between the two it competes for space with the other markers.
        if (zoom >= UiConstants.MarkerParam.maxZoom) {
            this.strategy = MarkerDealStrategy.alwaysShow;
        } else if (zoom <= UiConstants.MarkerParam.highZoomB) {
            this.strategy = MarkerDealStrategy.hidden;
        } else {
            this.strategy = MarkerDealStrategy.move;
        }
    }

    @Override
    public void setOrder(final int index) {
        order = UiConstants.MarkerIndex.zIndexRouteHighLow + index;
        // Marks the config dirty only when the order actually changed, so an unchanged order does
        // not force a marker update on the map.
        if (options != null && order != options.getZIndex()) {
            options.zIndex(order);
            setDirty(true);
        }
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public boolean hasIcon() {
        return !TextUtils.isEmpty(text);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void setZIndex(final int index) {
        // Building z-indexes start at 1000000, below the door (1100000) and end point (3000000)
        // bases.
        this.zIndex = 1000000 + index;
    }
}
