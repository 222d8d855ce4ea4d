/*
 * Snapshot filled by FlatListUtils.getItemVisibilityInfo. The item fields are in content
 * coordinates, itemVisibleTop and itemVisibleBottom are relative to the viewport top, and
 * visibleHeight is the scroll view's height.
 */
package com.sankuai.saas.foundation.mrn.focus.flatlist;

import androidx.annotation.NonNull;

public class ItemVisibilityInfo {
    int itemTop;
    int itemBottom;
    int itemHeight;
    int scrollY;
    int visibleHeight;
    int itemVisibleTop;
    int itemVisibleBottom;
    boolean isFullyVisible;

    @NonNull
    @Override
    public String toString() {
        return "ItemVisibilityInfo{" +
                "itemTop=" + itemTop +
                ", itemBottom=" + itemBottom +
                ", itemHeight=" + itemHeight +
                ", scrollY=" + scrollY +
                ", visibleHeight=" + visibleHeight +
                ", itemVisibleTop=" + itemVisibleTop +
                ", itemVisibleBottom=" + itemVisibleBottom +
                ", isFullyVisible=" + isFullyVisible +
                '}';
    }
}
