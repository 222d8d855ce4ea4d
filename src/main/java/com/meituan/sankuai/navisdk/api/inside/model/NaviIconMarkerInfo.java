/*
 * Describes one map icon marker by its position, drawable resource id and style code. The position
 * starts null and both ints start at 0, until the setters assign them.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class NaviIconMarkerInfo {
    private LatLng position;
    private int iconResId;
    private int iconStyle;//该marker使用的样式

    public int getIconResId() {
        return iconResId;
    }

    public int getIconStyle() {
        return iconStyle;
    }

    public LatLng getPosition() {
        return position;
    }


    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setIconStyle(int iconStyle) {
        this.iconStyle = iconStyle;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
